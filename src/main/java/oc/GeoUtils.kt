package oc

/** The map screens' geo helpers live in geo.GeoUtils; this name is the one the order map imports. */
typealias GeoUtils = geo.GeoUtils
