// Stands in for the backend's payments and prices: each account's payment methods and the bank
// cards bound to a card account (the default one chosen, one deleted), the tariffs with their price
// for a route, an order's cost, and the debt: a finished trip paid from the card account is charged
// from its balance, and what the balance can't cover is owed, trip by trip. Binding a card happens
// on the bank's page, outside the app: `bindCard` stands in for it.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/** A tariff: the fare to start and per km, and how soon a car comes. */
class Tariff(val id: Int, val key: String, val title: String, val start: Double, val perKm: Double, val feedMinutes: Int)

val tariffs = listOf(
    Tariff(1, "economy", "Economy", 99.0, 12.0, 5),
    Tariff(2, "comfort", "Comfort", 149.0, 16.0, 7),
    Tariff(3, "business", "Business", 299.0, 28.0, 10)
)

/** The route's length in km, point to point (haversine). */
fun Call.km(route: JsonElement?): Double {
    val points = (route?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).filter { it.isJsonObject }.mapNotNull {
        val lat = double("latitude", it.asJsonObject) ?: return@mapNotNull null
        val lon = double("longitude", it.asJsonObject) ?: return@mapNotNull null
        Math.toRadians(lat) to Math.toRadians(lon)
    }
    return points.zipWithNext { (lat1, lon1), (lat2, lon2) ->
        2 * 6371.0 * asin(sqrt(sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lon2 - lon1) / 2).pow(2)))
    }.sum()
}

/** The first tariff named in [tariffIds] (a JSON array of ids), else the first one. */
fun tariffOf(tariffIds: JsonElement?): Tariff =
    tariffs.firstOrNull { t -> tariffIds?.takeIf { it.isJsonArray }?.asJsonArray?.any { it.isJsonPrimitive && it.asInt == t.id } == true } ?: tariffs.first()

fun Tariff.price(km: Double): Long = (start + perKm * km).roundToLong()

/** The price line by line (PriceDetailsItem fields): the pick-up, then the distance. */
fun Tariff.priceItems(km: Double, currency: String) = listOf(
    mapOf("title" to "Pick-up", "value" to "${start.toLong()} $currency"),
    mapOf("title" to "%.1f km".format(km), "value" to "${(price(km) - start.toLong())} $currency")
)

fun Call.currency(): String = Catalog.countries.first { c -> c.cities.any { it.id == account().cityId } }.currencyCode

/** The cards bound to the card account whose id is [accountId] (BankCard fields). */
@Suppress("UNCHECKED_CAST")
fun Account.bankCards(accountId: Long?): MutableList<MutableMap<String, Any?>> =
    paymentMethods.firstOrNull { (it["id"] as Int).toLong() == accountId }?.get("bankCards") as? MutableList<MutableMap<String, Any?>>
        ?: throw Refused(404, "No such account")

/** A card bound on the bank's page: the card account gets it (the first card is the default) and becomes the default way to pay. */
fun Backend.bindCard(phone: String, number: String): Map<String, Any?> {
    val account = accounts.getOrPut(phone) { Account(phone, nextId()) }
    val cards = account.bankCards(1)
    val card = mutableMapOf<String, Any?>("id" to nextId().toString(), "title" to "•••• ${number.takeLast(4)}", "subtitle" to "Visa", "isChecked" to cards.isEmpty())
    cards += card
    account.paymentMethods.replaceAll { it + ("isDefault" to (it["id"] == 1)) }
    return card
}

/**
 * A finished trip paid from the card account is charged from the account's balance; what the balance can't cover stays
 * owed for the trip (the account's debt).
 */
fun Backend.charge(trip: Trip) {
    val account = accounts[trip.phone]?.takeIf { trip.paymentMethodId == 1 } ?: return
    val price = tariffOf(trip.tariffIds).price(Call(JsonObject(), account, this).km(trip.route))
    val paid = price.coerceAtMost(account.balance.toLong()).coerceAtLeast(0)
    if (paid > 0) {
        account.balance -= paid
        account.movements += mapOf("title" to "Trip", "amount" to -paid.toDouble(), "date" to System.currentTimeMillis() / 1000)
    }
    trip.owed = price - paid
}

/** The rider's trips with something owed, oldest first. */
fun Call.owedTrips(): List<Trip> = backend.tripsOf(account().phone).filter { it.owed > 0 }

fun paymentMembers() = members {
    "getPaymentMethods" {
        val account = account()
        // A trip's own payment method is the default one for it.
        val chosen = long("tripId")?.let { backend.tripOf(account, it).paymentMethodId }
        // The card account shows what is owed for trips paid from it.
        val owed = owedTrips().sumOf { it.owed }.takeIf { it > 0 }?.let { "$it ${currency()}" }
        account.paymentMethods.map { if (chosen == null) it else it + ("isDefault" to (it["id"] == chosen)) }
            .map { if (it["id"] == 1 && owed != null) it + ("debt" to owed) else it }
    }
    "getDebtInfo" {
        val owed = owedTrips()
        mapOf("isArrears" to owed.isNotEmpty(), "title" to if (owed.isEmpty()) "No debt" else "Unpaid trips", "count" to owed.size,
            "text" to if (owed.isEmpty()) "All your trips are paid" else "You owe ${owed.sumOf { it.owed }} ${currency()} for ${owed.size} trip(s)")
    }
    "getDebtDetails" {
        val currency = currency()
        mapOf("orders" to owedTrips().map { mapOf("id" to it.id, "date" to it.createTimestamp, "debt" to "${it.owed} $currency", "route" to it.route) })
    }
    "getBankCards" {
        val accountId = long("accountId")?.toInt()
        account().paymentMethods.firstOrNull { it["accountId"] == accountId }?.get("bankCards") ?: emptyList<Any>()
    }
    // Makes the card the default one of its account (the account screen calls it by this name); no card, none.
    "unbindCard" {
        val cards = account().bankCards(long("accountId"))
        val id = string("bindingId")
        if (id != null && cards.none { it["id"] == id }) return@invoke mapOf("success" to false, "message" to "No such card")
        cards.forEach { it["isChecked"] = it["id"] == id }
        mapOf("success" to true, "message" to "The default card is changed")
    }
    // Deletes a bound card (the account screen calls it by this name); with no card (bindingId 0) it gives the bank's
    // page that binds a card to the card account (`bindCard` stands for that page).
    "getCardBinding" {
        val account = account()
        if (long("bindingId") == 0L) {
            val cardAccount = account.paymentMethods.first { it["canBindCards"] == true }["id"]
            return@invoke mapOf("url" to "${backend.baseUrl}bank/bind?phone=${account.phone}&account=$cardAccount", "openInWebView" to true)
        }
        if (!account.bankCards(long("accountId")).removeIf { it["id"] == string("bindingId") }) throw Refused(404, "No such card")
        mapOf("message" to "The card is deleted")
    }
    "getTariffCalculations" {
        val km = km(obj("params", obj("orderParams"))?.get("route"))
        val currency = currency()
        tariffs.map {
            // keyed by the tariff's id; the least price is the fare to start
            mapOf("id" to it.id, "key" to it.id.toString(), "price" to "${it.price(km)} $currency", "minPrice" to "${it.price(0.0)} $currency")
        }
    }
    "calculateOrderCost" {
        val account = account()
        val params = obj("params", obj("order"))
        val trip = long("tripId")?.let { backend.tripOf(account, it) }
        val route = params?.get("route")?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 } ?: trip?.route
        if (route == null || !route.isJsonArray || route.asJsonArray.size() == 0) {
            return@invoke mapOf("success" to false, "message" to "Choose where to go from")
        }
        val tariff = tariffOf(params?.get("tariffIds")?.takeIf { it.isJsonArray } ?: trip?.tariffIds)
        val price = tariff.price(km(route))
        val currency = currency()
        mapOf("success" to true, "price" to price.toString(), "priceText" to "$price $currency", "title" to tariff.title, "currency" to currency,
            "secondaryText" to tariff.priceItems(km(route), currency))
    }
}
