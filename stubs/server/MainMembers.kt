// Stands in for the backend's main-screen members: app actions run from links (`app?action=`).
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
}
