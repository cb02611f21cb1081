// Stands in for the backend's main-screen members: app actions run from links (`app?action=`) on the account
// (bonuses from the finished trips, receipts to the e-mail), the message about an order being made, and what the rider
// did with a pushed message (its notification's button).
package server

private const val BONUS_PER_TRIP = 10

fun mainMembers() = members {
    // An app action the backend knows is done on the account and answers with its message; any other is refused.
    "runAction" {
        val account = account()
        val finished = backend.tripsOf(account.phone).filter { it.over() }
        when (val action = string("action")) {
            // Counts the bonuses again from the rider's finished trips.
            "refreshBonuses" -> {
                account.bonuses = BONUS_PER_TRIP * finished.size
                "Bonuses refreshed: you have ${account.bonuses}"
            }
            // Sends the receipt of each finished trip to the profile's e-mail.
            "resendReceipts" -> when {
                account.email.isBlank() -> "Add your e-mail in the profile to get receipts"
                finished.isEmpty() -> "You have no finished trips yet"
                else -> {
                    finished.forEach { backend.extra(it.id).receipts.add(account.email) }
                    "Receipts of ${finished.size} trip(s) sent to ${account.email}"
                }
            }
            else -> throw Refused(404, "Unknown action $action")
        }
    }
    // The order being made (its params as placed) told back as a message about it (PushMessage fields), which the
    // account keeps among the messages sent to the rider.
    "getPushMessage" {
        val account = account()
        val order = obj("params") ?: throw Refused(400, "No order")
        val route = order["route"]?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { p -> p.takeIf { it.isJsonObject }?.let { string("name", it.asJsonObject) } }.orEmpty()
        val phone = string("otherPhone", order) ?: string("phone", order)
        val message = mapOf(
            "uuid" to backend.newToken(), "type" to "CLI_ORD", "title" to "Your order",
            "text" to route.joinToString(" - ") + (phone?.let { ", for $it" } ?: ""), "deliveryTimestamp" to System.currentTimeMillis() / 1000
        )
        synchronized(account.pushMessages) { account.pushMessages += message }
        message
    }
    // A pushed message's status or a button of its notification (the button's uuid), kept on the account.
    "handlePushAction" {
        val account = account()
        val message = obj("pushMessage") ?: throw Refused(400, "No message")
        synchronized(account.pushActions) {
            account.pushActions += mapOf("uuid" to string("uuid", message), "status" to string("status"), "button" to string("buttonType"))
        }
        mapOf("success" to true)
    }
}
