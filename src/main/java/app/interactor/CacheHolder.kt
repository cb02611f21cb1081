package app.interactor

/** Base of the interactors that keep server data in memory. */
open class CacheHolder
