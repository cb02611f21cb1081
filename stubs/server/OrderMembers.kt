// Stands in for the backend's ordering helpers: the tariff categories with their options, a tariff's title, an
// order's price line by line (a searching trip's with the higher prices it may take), the cars near a point and the
// address at a point (reverse geocoding over Addresses).
package server

import kotlin.math.cos

/** Where the stand-in's cars stand around a point: offsets in metres (north, east) and heading. */
private val carOffsets = listOf(Triple(300.0, 150.0, 90.0), Triple(-450.0, 400.0, 180.0), Triple(600.0, -700.0, 270.0))

/** The extras every tariff offers (Option fields; chosen when given a value), also on a trip while it searches (Trip.offerServices). */
val tariffOptions = listOf(
    mapOf("id" to 11, "key" to "childSeat", "title" to "Child seat"),
    mapOf("id" to 12, "key" to "pet", "title" to "Pet in the car")
)

fun orderMembers() = members {
    // The tariff categories (TariffsInteractor's list; the member's name is the API's), one tariff each, whose route
    // takes up to 5 points (routeMeta.pointsLimit: the pickup, 3 stops and the destination).
    "getFavoriteAddresses" {
        tariffs.map {
            mapOf(
                "id" to it.id, "code" to it.key, "categoryName" to it.title, "iconName" to it.key, "type" to "CAR",
                "tariffs" to listOf(mapOf("id" to it.id, "name" to it.title, "code" to it.key, "status" to 1, "allowed" to true, "options" to tariffOptions,
                    "feedTime" to "${it.feedMinutes} min", "description" to "<p>${it.title}: ${it.start.toLong()} to start, ${it.perKm.toLong()} a km</p>",
                    "routeMeta" to mapOf("pointsLimit" to 5)))
            )
        }
    }
    "getPriceDetails" {
        val account = account()
        val trip = long("tripId")?.let { backend.tripOf(account, it) }
        val params = obj("params", obj("order"))
        val route = params?.get("route")?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 } ?: trip?.route
            ?: return@invoke mapOf("success" to false, "message" to "Choose where to go from")
        val tariff = tariffOf(params?.get("tariffIds")?.takeIf { it.isJsonArray } ?: trip?.tariffIds)
        val km = km(route)
        val currency = currency()
        // a placed trip's price is the one it has now, which the rider may raise while it searches (updateTripPrice)
        val price = trip?.let { backend.extra(it.id).price }
        val raise = price?.takeIf { trip.searching() }?.let { mapOf("minPrice" to it + PRICE_STEP, "maxPrice" to it * 2, "step" to PRICE_STEP) }
        mapOf(
            "success" to true, "title" to tariff.title, "currency" to currency,
            "items" to tariff.priceItems(km, currency),
            "total" to "${price?.toInt() ?: tariff.price(km)} $currency"
        ) + raise.orEmpty()
    }
    // The title of a tariff (its class) for the carrier.
    "getCarrierTitle" { tariffs.firstOrNull { it.id == long("tariffClass")?.toInt() }?.title ?: throw Refused(404, "No such tariff") }
    "getDriverPositions" {
        val point = obj("point") ?: throw Refused(400, "No point")
        val lat = double("latitude", point) ?: throw Refused(400, "No point")
        val lon = double("longitude", point) ?: throw Refused(400, "No point")
        val category = long("tariffId")?.toInt() ?: tariffs.first().id
        carOffsets.mapIndexed { i, (north, east, bearing) ->
            mapOf(
                "id" to (i + 1).toLong(), "driverId" to "car${i + 1}", "latitude" to lat + north / 111_320.0,
                "longitude" to lon + east / (111_320.0 * cos(Math.toRadians(lat))), "bearing" to bearing, "category" to category
            )
        }
    }
}
