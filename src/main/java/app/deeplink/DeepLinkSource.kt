package app.deeplink

/** Where an order link comes from: a map app (addresses), the app's own short link, or coordinates. */
enum class DeepLinkSource { GOOGLE, TAXIMAXIM, DEFAULT }
