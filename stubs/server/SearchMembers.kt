// Stands in for the backend's address search (by text, and by point inside the served area: the place
// under a map pin, from Addresses), the trip edit (the new route, tariffs, payment, comment, pickup time and options
// saved on the Backend's trip), the favourites' marker colours, their removal and clearing the history.
package server

fun searchMembers() = members {
    "searchRoutePoints" { Addresses.search(string("query")).let { it + MeetPoints.of(it) } }
    "searchAddresses" {
        val lat = double("lat")
        val lon = double("lon")
        if (lat == null || lon == null) return@invoke mapOf("success" to false, "message" to "No point given")
        if (!Addresses.served(lat, lon)) return@invoke mapOf("success" to false, "message" to "We do not work here yet")
        // The app reads the place under a map pin from "points" (OrderMapViewModel, deep links).
        mapOf("success" to true, "addresses" to listOf(Addresses.nearest(lat, lon)), "points" to listOf(Addresses.nearest(lat, lon)))
    }
    "getRoutePoint" {
        val lat = double("latitude")
        val lon = double("longitude")
        if (lat == null || lon == null) throw Refused(400, "No point given")
        Addresses.nearest(lat, lon)
    }
    val editTrip: Member = edit@{
        val trip = backend.tripOf(account(), long("tripId"))
        if (trip.statusCode.startsWith("CLOSED")) return@edit mapOf("success" to false, "message" to "The trip is already over")
        val params = obj("params", obj("order"))
        val route = params?.get("route")
        if (route == null || !route.isJsonArray || route.asJsonArray.size() == 0) {
            return@edit mapOf("success" to false, "message" to "Choose where to go from")
        }
        trip.route = route
        params.get("tariffIds")?.let { trip.tariffIds = it }
        long("paymentMethodId", params)?.let { trip.paymentMethodId = it.toInt() }
        string("comment", params)?.let { trip.comment = it }
        // the pickup time goes with every edit: none is now
        trip.date = long("date", params)
        params.get("options")?.let { trip.options = it }
        backend.sockets.pushTrips(trip.phone)
        mapOf("success" to true, "message" to "The trip is changed")
    }
    "updateTripOrder"(editTrip)
    "saveTripOrder"(editTrip)
    // The marker colours offered for favourites.
    "getHints" { listOf("#E53935", "#1E88E5", "#43A047", "#FB8C00", "#8E24AA") }
    // Deletes the favourites by id (FavoritesInteractor.deleteFavorites).
    "removeTripsByIds" {
        val account = account()
        val ids = args.getAsJsonArray("ids")?.map { it.asLong }.orEmpty()
        val removed = synchronized(account.favorites) { account.favorites.removeAll { long("id", it) in ids } }
        if (removed) mapOf("success" to true, "message" to "Deleted") else mapOf("success" to false, "message" to "No such favourite")
    }
    // Clears the rider's history (FavoritesInteractor.deleteAllFavorites, the favourites tab's "clear history").
    "dismissNotification" {
        val account = account()
        synchronized(account.favorites) { account.history.clear() }
        mapOf("success" to true, "message" to "Deleted")
    }
}
