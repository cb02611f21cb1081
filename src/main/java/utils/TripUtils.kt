package utils

import com.priravik.priravik.struct.RoutePointResponse

/** Texts shown for a trip's route. */
object TripUtils {

    /** The route's points by their short address (naming the city only outside cityId), first to last. */
    fun getRouteText(cityId: Int, route: List<RoutePointResponse>?): String = joinAddresses(route?.map { it.shortAddress(cityId) })

    /** Non-blank addresses joined by an arrow. */
    fun joinAddresses(addresses: List<String?>?): String = addresses.orEmpty().filterNot { it.isNullOrBlank() }.joinToString(" → ")
}
