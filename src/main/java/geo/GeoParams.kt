package geo

/** The geocoder's remote-config switches ("1" = on) and its API key. */
class GeoParams(
    val geocodeEnabled: String? = null,
    val routeEnabled: String? = null,
    val placesEnabled: String? = null,
    val key: String? = null
)
