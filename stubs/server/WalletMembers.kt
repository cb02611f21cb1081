// Stands in for the backend's account and wallet members: the card account's balance, its
// movements and top-up (each payment session id credits once), and the wallet: its top-up methods
// (to the wallet's virtual account, step by step),
// and creating it, confirmed by a code (a random one, printed to stdout).
package server

private const val WALLET_CODE_LENGTH = 4

/** How the wallet is topped up: each type pays to the wallet's own virtual account, by its steps. */
private fun topUpMethods(account: Account): List<Map<String, Any?>> {
    val virtualAccount = "8808 " + account.userId.toString().padStart(8, '0').chunked(4).joinToString(" ")
    fun type(name: String, vararg steps: String) = mapOf(
        "name" to name, "accountId" to virtualAccount, "instruction" to steps.toList(),
        "headerText" to "<b>$name</b>", "footerText" to "The wallet is topped up as soon as the bank confirms the transfer."
    )
    return listOf(
        mapOf("name" to "Bank transfer", "code" to "INTERNET_BANKING", "types" to listOf(
            type("Internet banking", "Log in to your bank's site", "Choose a transfer to a virtual account", "Enter the account number and the amount"),
            type("Mobile banking", "Open your bank's app", "Choose a transfer to a virtual account", "Enter the account number and the amount")
        )),
        mapOf("name" to "ATM", "code" to "ATM", "types" to listOf(
            type("ATM transfer", "Insert your card", "Choose Transfer, then Virtual account", "Enter the account number and the amount")
        ))
    )
}

private fun Call.wallet(account: Account): Map<String, Any?> =
    account.wallet ?: mapOf("success" to true, "accountType" to "NotRegistered")

fun walletMembers() = members {
    "getReplenishmentInfo" {
        val account = account()
        mapOf("hint" to "Amount", "defaultAmount" to 500.0, "description" to "On the account: ${account.balance}")
    }
    // Tops up the card account by sum; guid is the payment session, so a repeated request
    // credits once.
    "getPaymentImages" {
        val account = account()
        val sum = string("sum")?.toDoubleOrNull()?.takeIf { it > 0 } ?: throw Refused(400, "Enter an amount")
        val guid = string("guid") ?: throw Refused(400, "No payment session")
        if (account.movements.none { it["guid"] == guid }) {
            account.balance += sum
            account.movements += mapOf("guid" to guid, "title" to "Top-up", "amount" to sum, "date" to System.currentTimeMillis() / 1000)
        }
        mapOf("message" to "The account is topped up by $sum")
    }
    "getAccountMovements" {
        val account = account()
        if (account.paymentMethods.none { it["id"] == long("accountId")?.toInt() }) throw Refused(404, "No such account")
        account.movements.map { it - "guid" }
    }
    "getKasproTopUpMethods" { mapOf("success" to true, "methods" to topUpMethods(account())) }
    "getKasproAccount" { wallet(account()) }
    "getKasproProfile" { wallet(account()) }
    // The first call sends a code; once useVoucher has taken it, the next call creates the
    // wallet. While the code is not taken each call sends a new one.
    "createKasproAccount" {
        val account = account()
        account.wallet?.let { return@invoke it }
        if (string("name").isNullOrBlank()) return@invoke mapOf("success" to false, "message" to "Enter your name")
        if (account.walletCode != "") {
            val code = backend.newCode(WALLET_CODE_LENGTH).also { account.walletCode = it }
            println("[stand-in server] wallet code for +${account.phone}: $code")
            return@invoke mapOf("success" to true, "message" to "We sent a code to +${account.phone}", "accountType" to "NotRegistered")
        }
        val wallet = mapOf(
            "success" to true, "accountId" to "W${account.userId}", "accountType" to "Basic", "balance" to 0.0, "isActive" to true,
            "statusText" to listOfNotNull(string("name"), string("surname")).joinToString(" ")
        )
        account.wallet = wallet
        wallet
    }
    // The wallet code check (CreateKasproConfirmCodeViewModel calls it by this name).
    "useVoucher" {
        val account = account()
        when (val sent = account.walletCode) {
            null, "" -> mapOf("success" to false, "message" to "Ask for a code first")
            string("code") -> { account.walletCode = ""; mapOf("success" to true) }
            else -> mapOf("success" to false, "message" to "Wrong code")
        }
    }
}
