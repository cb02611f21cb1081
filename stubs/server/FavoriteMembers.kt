// Stands in for the backend's favourites: saved per account (a favourite with a known id is
// replaced, else added with a new id), listed in the rider's order and then the rider's history
// (TripMembers), moved to another's place.
package server

import com.google.gson.JsonObject

fun favoriteMembers() = members {
    "getFavorites" {
        val account = account()
        val id = long("favoriteId")
        synchronized(account.favorites) { (account.favorites + account.history).filter { id == null || long("id", it) == id } }
    }
    "addFavorite" {
        val account = account()
        val favorite = obj("params", obj("favorite"))?.deepCopy() ?: JsonObject()
        val route = favorite.get("route")
        if (route == null || !route.isJsonArray || route.asJsonArray.size() == 0 || route.asJsonArray.any { it.isJsonNull }) {
            return@invoke mapOf("success" to false, "message" to "Add an address first")
        }
        synchronized(account.favorites) {
            val at = account.favorites.indexOfFirst { long("id", it) == long("id", favorite) }
            if (at >= 0) account.favorites[at] = favorite
            else account.favorites.add(favorite.apply { addProperty("id", backend.nextId()) })
        }
        mapOf("success" to true, "message" to "Saved")
    }
    "moveFavorite" {
        val account = account()
        synchronized(account.favorites) {
            val from = account.favorites.indexOfFirst { long("id", it) == long("favoriteId") }
            val to = account.favorites.indexOfFirst { long("id", it) == long("targetFavoriteId") }
            if (from < 0 || to < 0) return@invoke mapOf("success" to false, "message" to "No such favourite")
            account.favorites.add(to, account.favorites.removeAt(from))
        }
        mapOf("success" to true)
    }
}
