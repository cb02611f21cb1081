// Stands in for the backend's main-screen members: app actions run from links (`app?action=`), and what the rider did
// with a pushed message (its notification's button).
package server

fun mainMembers() = members {
    // An app action the backend knows answers with its message; any other is refused.
    "runAction" {
        account()
        when (val action = string("action")) {
            "refreshBonuses" -> "Bonuses refreshed"
            "resendReceipts" -> "Receipts sent to your e-mail"
            else -> throw Refused(404, "Unknown action $action")
        }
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
