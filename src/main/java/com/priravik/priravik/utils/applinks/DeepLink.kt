/*
 * Turns an incoming deep-link Uri into order-request values: a date, order and client reference
 * ids, a tariff id, a tag and a route. The sealed DeepLink has three variants, and each one reads
 * its own set of query-parameter names from the same Uri. Every value is a getter, so each access
 * reads the Uri again, and routePoints builds new RoutePointResponse objects each time. Every
 * variant's route holds exactly two entries, from first and to second, with null in a slot the
 * link does not fill. AddressRouteLink also takes a Context for the "my location" label and an
 * optional device Location.
 */
package com.priravik.priravik.utils.applinks

import android.content.Context
import android.location.Location
import android.net.Uri

import com.priravik.base.R
import com.priravik.priravik.struct.RoutePointResponse

sealed class DeepLink(private val deeplink: Uri) {
    /**
     * Subclasses read each value straight from query parameters; null means the parameter is
     * absent or the variant never carries that value.
     */
    abstract val date: String?
    abstract val orderId: String? // Reference id of the order
    abstract val clientId: String? // Reference id of the client
    abstract val routePoints: List<RoutePointResponse?>

    /**
     * Every variant parses this with toIntOrNull, so a non-numeric or missing parameter gives null
     * rather than an exception.
     */
    abstract val tariffId: Int?
    abstract val tag: String?

    class CompactRouteLink(deeplink: Uri) : DeepLink(deeplink) {
        // The base class keeps its deeplink private, so a subclass cannot reach it and keeps its
        // own reference to the same Uri.
        val uri = deeplink

        // The same "t" parameter is also read as tariffId below, so a link with t=5 gives date "5"
        // and tariffId 5.
        override val date: String?
            get() = uri.getQueryParameter("t")

        // Compact links carry no order or client reference, so both ids are always null here.
        override val orderId: String?
            get() = null

        override val clientId: String?
            get() = null

        override val routePoints: List<RoutePointResponse?>
            get() {
                val points = ArrayList<RoutePointResponse?>()

                // Inside this block, the unqualified getQueryParameter calls resolve against uri.
                with(uri) {
                    // From
                    points.add(getQueryParameter("af").takeIf { !it.isNullOrEmpty() }?.let {
                        // The point is built only when "af" is non-empty; otherwise null is added,
                        // which keeps the list at two entries.
                        RoutePointResponse().apply {
                            type = RoutePointResponse.Type.Coordinates
                            address = uri.getQueryParameter("af")
                            refreshAddress()

                            // The point-specific "pf" takes priority over the shared "p". With pf
                            // absent and p=12, placeId is 12; a non-numeric value gives null.
                            val placeId: Int? = (getQueryParameter("pf") ?: getQueryParameter("p"))?.toIntOrNull()
                            this.placeId = placeId
                            // Only the from point gets a mapPoint; the to point below never sets
                            // it.
                            mapPoint = getQueryParameter("mp")

                            //  "-50.0965,-81.06143"
                            runCatching {
                                // The pair is split on commas with longitude first and latitude
                                // last, so "-50.0965,-81.06143" gives longitude -50.0965 and
                                // latitude -81.06143. A single value such as "7" fills both
                                // fields, and a part that cannot be parsed leaves its field null.
                                getQueryParameter("lf")
                                    ?.split(",")
                                    ?.let { coordinates ->
                                        longitude = coordinates.firstOrNull()?.toDoubleOrNull()
                                        latitude = coordinates.lastOrNull()?.toDoubleOrNull()
                                    }
                            }
                        }
                    })

                    // To
                    points.add(getQueryParameter("at").takeIf { !it.isNullOrEmpty() }?.let {
                        // This mirrors the from point but uses the "at", "pt" and "lt" keys.
                        RoutePointResponse().apply {
                            type = RoutePointResponse.Type.Coordinates
                            address = uri.getQueryParameter("at")
                            refreshAddress()

                            // As with the from point, "pt" takes priority and the shared "p" is
                            // the fallback, so one "p" can give both points the same placeId.
                            val placeId: Int? = (getQueryParameter("pt") ?: getQueryParameter("p"))?.toIntOrNull()
                            this.placeId = placeId

                            runCatching {
                                getQueryParameter("lt")
                                    ?.split(",")
                                    ?.let { coordinates ->
                                        longitude = coordinates.firstOrNull()?.toDoubleOrNull()
                                        latitude = coordinates.lastOrNull()?.toDoubleOrNull()
                                    }
                            }
                        }
                    })
                }

                // A new list is built on every access, so changes made to it are not seen by later
                // reads.
                return points
            }

        override val tariffId: Int?
            get() = uri.getQueryParameter("t")?.toIntOrNull()

        override val tag: String?
            get() = uri.getQueryParameter("tg")
    }

    /**
     * This variant uses long-form parameter names, keeps latitude and longitude in separate
     * parameters, and carries order and client references.
     */
    class CoordinatesRouteLink(deeplink: Uri) : DeepLink(deeplink) {
        val uri = deeplink

        override val date: String?
            get() = uri.getQueryParameter("date")

        override val orderId: String?
            get() = uri.getQueryParameter("refOrderId")

        override val clientId: String?
            get() = uri.getQueryParameter("refOrgId")

        override val routePoints: List<RoutePointResponse?>
            get() {
                val points = ArrayList<RoutePointResponse?>()

                // A point exists only when both its latitude and its longitude parameters are
                // non-empty; if either is missing, the slot is null.
                with(uri) {
                    // From
                    points.add(
                        if (getQueryParameter("startLatitude").isNullOrEmpty()
                            || getQueryParameter("startLongitude").isNullOrEmpty()
                        ) null
                        else RoutePointResponse().apply {
                            type = RoutePointResponse.Type.Coordinates
                            address = uri.getQueryParameter("startAddressName")
                            refreshAddress()
                            // Unlike the compact variant, there is no shared place-id fallback;
                            // only "startPlaceId" is read.
                            val placeId: Int? = getQueryParameter("startPlaceId")?.toIntOrNull()
                            this.placeId = placeId
                            placeName = getQueryParameter("startPlaceName")
                            runCatching {
                                latitude = getQueryParameter("startLatitude")?.toDouble()
                                longitude = getQueryParameter("startLongitude")?.toDouble()
                            }
                        })

                    // To
                    points.add(
                        if (getQueryParameter("endLatitude").isNullOrEmpty()
                            || getQueryParameter("endLongitude").isNullOrEmpty()
                        ) null
                        else RoutePointResponse().apply {
                            type = RoutePointResponse.Type.Coordinates
                            address = uri.getQueryParameter("endAddressName")
                            refreshAddress()
                            // Only "endPlaceId" is read here, and a non-numeric value gives null.
                            val placeId: Int? = getQueryParameter("endPlaceId")?.toIntOrNull()
                            this.placeId = placeId
                            placeName = getQueryParameter("endPlaceName")
                            runCatching {
                                latitude = getQueryParameter("endLatitude")?.toDouble()
                                longitude = getQueryParameter("endLongitude")?.toDouble()
                            }
                        })
                }

                return points
            }

        override val tariffId: Int?
            get() = uri.getQueryParameter("tariff")?.toIntOrNull()

        override val tag: String?
            get() = null
    }

    /**
     * The context and location are held only for buildMyLocationPoint.
     */
    class AddressRouteLink(deeplink: Uri, private val context: Context, private val location: Location?) : DeepLink(deeplink) {
        val uri = deeplink

        private fun buildAddressPoint(
            fullAddressName: String?,
            title: String?,
            street: String?,
            streetNumber: String?,
            postalCode: String?,
            city: String?,
            country: String?,
            latitude: String?,
            longitude: String?
        ): RoutePointResponse? {
            // A non-blank fullAddressName is used as it is. Otherwise the non-blank parts are
            // joined with ", " in the order title, street, number, postal code, city, country. For
            // example, a blank title with street "Main", number "5" and city "Paris" gives "Main,
            // 5, Paris", and all-blank parts give an empty address.
            return RoutePointResponse().apply {
                type = RoutePointResponse.Type.Coordinates

                when {
                    !fullAddressName.isNullOrBlank() -> {
                        address = fullAddressName
                        refreshAddress()
                    }
                    else -> {
                        var fullAddress = ""
                        if (!title.isNullOrBlank()) {
                            fullAddress += title
                        }
                        if (!street.isNullOrBlank()) {
                            // The separator is added only once something is already in the string,
                            // so the address never starts with a comma.
                            if (fullAddress.isNotBlank()) fullAddress += ", "
                            fullAddress += street
                        }
                        if (!streetNumber.isNullOrBlank()) {
                            if (fullAddress.isNotBlank()) fullAddress += ", "
                            fullAddress += streetNumber
                        }
                        if (!postalCode.isNullOrBlank()) {
                            if (fullAddress.isNotBlank()) fullAddress += ", "
                            fullAddress += postalCode
                        }
                        if (!city.isNullOrBlank()) {
                            if (fullAddress.isNotBlank()) fullAddress += ", "
                            fullAddress += city
                        }
                        if (!country.isNullOrBlank()) {
                            if (fullAddress.isNotBlank()) fullAddress += ", "
                            fullAddress += country
                        }
                        address = fullAddress
                        refreshAddress()
                    }
                }

                // Blank coordinates leave those fields unset, but a malformed one drops the whole
                // point. The return exits buildAddressPoint with null, even from inside the inline
                // apply.
                try {
                    if (!latitude.isNullOrBlank()) {
                        this.latitude = latitude.toDouble()
                    }
                    if (!longitude.isNullOrBlank()) {
                        this.longitude = longitude.toDouble()
                    }
                } catch (formatException: NumberFormatException) {
                    return null
                }
            }
        }

        /**
         * The result is null when no location was given; otherwise it holds the device coordinates
         * with the localized "my location" label as its address.
         */
        private fun buildMyLocationPoint(context: Context, location: Location?): RoutePointResponse? {
            val myLocation = location?.let {
                RoutePointResponse().apply {
                    type = RoutePointResponse.Type.Coordinates
                    address = context.getString(R.string.my_location)
                    latitude = it.latitude
                    longitude = it.longitude
                }
            }
            return myLocation
        }

        override val date: String?
            get() = uri.getQueryParameter("date")

        /**
         * Here the order reference comes from "product_id" and the client reference from
         * "client_id".
         */
        override val orderId: String?
            get() = uri.getQueryParameter("product_id")

        override val clientId: String?
            get() = uri.getQueryParameter("client_id")

        override val routePoints: List<RoutePointResponse?>
            get() {
                val points = ArrayList<RoutePointResponse?>()

                with(uri) {
                    // Any non-blank "pickup" value, whatever it says, selects the device location
                    // instead of the pickup_* fields. With a null location, the slot becomes null.
                    if (!getQueryParameter("pickup").isNullOrBlank()) {
                        points.add(buildMyLocationPoint(context, location))
                    } else {
                        points.add(
                            buildAddressPoint(
                                getQueryParameter("pickup_formatted_address"),
                                getQueryParameter("pickup_title"),
                                getQueryParameter("pickup_street"),
                                getQueryParameter("pickup_street_number"),
                                getQueryParameter("pickup_postal_code"),
                                getQueryParameter("pickup_city"),
                                getQueryParameter("pickup_country"),
                                getQueryParameter("pickup_latitude"),
                                getQueryParameter("pickup_longitude")
                            )
                        )
                    }

                    // "dropoff" works the same way, so a link with both flags set gives two points
                    // at the same device coordinates.
                    if (!getQueryParameter("dropoff").isNullOrBlank()) {
                        points.add(buildMyLocationPoint(context, location))
                    } else {
                        points.add(
                            buildAddressPoint(
                                getQueryParameter("dropoff_formatted_address"),
                                getQueryParameter("dropoff_title"),
                                getQueryParameter("dropoff_street"),
                                getQueryParameter("dropoff_street_number"),
                                getQueryParameter("dropoff_postal_code"),
                                getQueryParameter("dropoff_city"),
                                getQueryParameter("dropoff_country"),
                                getQueryParameter("dropoff_latitude"),
                                getQueryParameter("dropoff_longitude")
                            )
                        )
                    }
                }

                return points
            }

        override val tariffId: Int?
            get() = uri.getQueryParameter("tariff")?.toIntOrNull()

        /**
         * Address links carry no tag, so this is always null.
         */
        override val tag: String?
            get() = null
    }
}
