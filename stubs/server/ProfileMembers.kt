// Stands in for the backend's profile and settings members: deleting the profile with a code (a
// random one, printed to stdout), the CPF check, the emergency contacts, the legal and the app's texts and the
// promo program (the rider's own code to share and the promos already activated).
package server

private const val DELETE_CODE_LENGTH = 4
private const val SHARE_AMOUNT = 100.0
private val legalTexts = mapOf("en" to "The service is provided by the operator named in the terms of use.")
/** The app's texts the server replaces (RemoteStringManager), by key (the string resource's name) and language. */
private val appTexts = mapOf(
    "AboutText" to mapOf("en" to "<p>Taxi rides in your city at any hour, booked in a few taps.</p>"),
    "share_string" to mapOf("en" to "Ride with me: the promo code WELCOME takes your first ride off")
)

/** CPF: 11 digits whose two check digits match (the Brazilian rule). */
private fun validCpf(cpf: String): Boolean {
    val d = cpf.filter { it.isDigit() }.map { it - '0' }
    if (d.size != 11 || d.distinct().size == 1) return false
    fun check(n: Int) = (0 until n).sumOf { d[it] * (n + 1 - it) }.let { (it * 10 % 11) % 10 }
    return check(9) == d[9] && check(10) == d[10]
}

fun profileMembers() = members {
    // An empty code asks to delete: a code is sent, and the reply's error says whether the
    // account still holds money. The code sent back deletes the account.
    "verifyConfirmationCode" {
        val account = account()
        val code = string("confirmationCode").orEmpty()
        if (code.isEmpty()) {
            val sent = backend.newCode(DELETE_CODE_LENGTH).also { account.deleteCode = it }
            println("[stand-in server] profile delete code for +${account.phone}: $sent")
            val flag = if (account.balance > 0) "positiveBalance" else "neutralBalance"
            return@invoke mapOf("success" to false, "error" to mapOf("message" to flag))
        }
        if (account.deleteCode == null || account.deleteCode != code) {
            return@invoke mapOf("success" to false, "message" to "Wrong code")
        }
        backend.accounts.remove(account.phone)
        mapOf("success" to true, "message" to "Your profile is deleted")
    }
    "submitPersonalData" {
        val account = account()
        val cpf = string("cpf").orEmpty()
        val birth = string("dateBirth").orEmpty()
        when {
            !validCpf(cpf) -> mapOf("success" to false, "message" to "Check the CPF")
            birth.isBlank() -> mapOf("success" to false, "message" to "Enter the date of birth")
            else -> {
                account.profile["cpf"] = cpf
                account.profile["birth"] = birth
                mapOf("success" to true)
            }
        }
    }
    "getEmergencyScreen" {
        val account = account()
        mapOf("description" to "People we tell if something happens on a trip", "phones" to account.emergencyPhones, "canAdd" to (account.emergencyPhones.size < 5))
    }
    "submitContact" {
        val account = account()
        val phone = Backend.digits(string("phone"))
        when {
            string("name").isNullOrBlank() || phone.length < 10 -> mapOf("success" to false, "message" to "Enter a name and a phone number")
            account.emergencyPhones.size >= 5 -> mapOf("success" to false, "message" to "No more than 5 contacts")
            else -> {
                account.emergencyPhones += mapOf("id" to backend.nextId().toInt(), "name" to string("name"), "phone" to phone)
                mapOf("success" to true, "message" to "Contact added")
            }
        }
    }
    "saveEmergencyPhone" {
        val account = account()
        val changed = obj("emergencyPhone")
        val index = account.emergencyPhones.indexOfFirst { it["id"] == long("id", changed)?.toInt() }
        if (index < 0) return@invoke mapOf("success" to false, "message" to "No such contact")
        account.emergencyPhones[index] = account.emergencyPhones[index] +
            mapOf("name" to (string("name", changed) ?: account.emergencyPhones[index]["name"]), "phone" to (string("phone", changed)?.let { Backend.digits(it) } ?: account.emergencyPhones[index]["phone"]))
        mapOf("success" to true, "message" to "Contact saved")
    }
    // The emergency contacts' delete (EmergencyPhonesInteractorImpl.delete calls it by this name).
    "deleteBankCard" {
        val account = account()
        val removed = account.emergencyPhones.removeIf { it["id"] == long("id")?.toInt() }
        if (removed) mapOf("success" to true, "message" to "Contact deleted") else mapOf("success" to false, "message" to "No such contact")
    }
    // The legal text (prefix "legal"), else the app's text by key.
    "getLocalizedString" {
        val texts = (if (string("prefix") == "legal") legalTexts else appTexts[string("code")]) ?: throw Refused(404, "No such text")
        mapOf("text" to (texts[string("locale")] ?: texts.getValue("en")))
    }
    "getSharePromo" {
        val account = account()
        mapOf(
            "success" to true, "code" to "FRIEND${account.userId}", "amount" to SHARE_AMOUNT,
            "shareText" to "Your first trip is ${SHARE_AMOUNT.toInt()} off with the code FRIEND${account.userId}"
        )
    }
    // The promos this rider has activated, as premium offers.
    "getSharePromoList" {
        account().usedPromoCodes.sorted().mapIndexed { i, code ->
            mapOf("id" to i + 1, "title" to "Promo $code", "code" to code, "html" to "<p>The promo code $code is active.</p>")
        }
    }
}
