// Stands in for the backend's login members: the code types, sending a code (a random one,
// printed to stdout), confirming it (the token it was sent with becomes the auth key), hello (the
// session: names, flags, the WebSocket's URL and token), the profile, promo codes and identity
// requirements, and logging out. The profile also carries the fields ProfileMembers keeps (Account.profile).
package server

private const val CODE_LENGTH = 4
private const val CALL_CENTER = "+70000000000"
private val promoCodes = mapOf("WELCOME" to 100.0)
/** The titles and hints of the fields the operator may require everywhere (Account.requiredEverywhere). */
private val requiredTitles = mapOf("SURNAME" to ("Your surname" to "Surname"), "EMAIL" to ("Your e-mail" to "E-mail"))
/** The genders' names by the code the profile keeps ("0" male, "1" female). */
private val genderNames = mapOf("0" to "Male", "1" to "Female")

fun loginMembers() = members {
    "getSendCodeTypes" {
        mapOf("types" to listOf(
            mapOf("codeType" to "sms", "title" to "SMS", "isEnabled" to true),
            mapOf("codeType" to "call", "title" to "Phone call", "isEnabled" to true)
        ))
    }
    "sendAuthCode" {
        val phone = Backend.digits(string("phone"))
        if (phone.length < 10) return@invoke mapOf("status" to "-1", "message" to "Check the phone number")
        val sent = PendingCode(backend.newCode(CODE_LENGTH), backend.newToken())
        backend.codes[phone] = sent
        println("[stand-in server] code for +$phone: ${sent.code}")
        mapOf(
            "status" to "0", "message" to "We sent a code to +$phone", "codeLength" to CODE_LENGTH,
            "resendTimeout" to 60, "token" to sent.token, "codeType" to (string("type") ?: "sms")
        )
    }
    "confirmAuthKey" {
        val user = obj("user")
        val phone = Backend.digits(string("phone", user))
        val sent = backend.codes[phone]
        when {
            sent == null || sent.token != string("code", user) ->
                mapOf("success" to false, "message" to "The code has expired, ask for a new one", "errorCode" to 1)
            sent.code != string("code") -> mapOf("success" to false, "message" to "Wrong code")
            else -> {
                backend.codes.remove(phone)
                val account = backend.accounts.getOrPut(phone) { Account(phone, backend.nextId()) }
                account.authKey = sent.token
                mapOf("success" to true)
            }
        }
    }
    "hello" {
        val user = obj("account")
        val phone = Backend.digits(string("phone", user))
        val account = backend.accounts[phone]?.takeIf { it.authKey != null && it.authKey == string("authKey", user) }
        val city = Catalog.city(long("id", obj("city", user))?.toInt())
        if (account == null) {
            return@invoke mapOf(
                "authorized" to false, "city" to (city ?: Catalog.cities.first()), "callCenterNumber" to CALL_CENTER,
                "flags" to mapOf("isCompleted" to true), "loginFlags" to mapOf("isPromocodeAvailable" to true)
            )
        }
        city?.let { account.cityId = it.id }
        val token = backend.sockets.newToken(phone)
        mapOf(
            "authorized" to true, "userId" to account.userId, "phone" to phone, "token" to token,
            "name" to account.name, "surname" to account.surname, "patronymic" to account.patronymic, "email" to account.email,
            "city" to Catalog.city(account.cityId), "callCenterNumber" to CALL_CENTER, "isVerified" to true,
            "socketToolkit" to mapOf("url" to backend.socketUrl, "token" to token),
            "serverTime" to System.currentTimeMillis(),
            // menuFlag: the menu offers the settings
            "flags" to mapOf("isCompleted" to true, "paymentEnabled" to true, "newDesign" to true, "menuFlag" to 1),
            // loginFlags.isVerified with isVerified: the login screen offers to restore a deleted profile
            // isCardBindingAllowed: the payment account may bind cards (after the identity requirements)
            "loginFlags" to mapOf("isVerified" to account.deleted, "isNewUser" to account.name.isEmpty(), "isPromocodeAvailable" to true,
                "isCardBindingAllowed" to true),
            "aboutLinks" to listOf(mapOf("title" to "Terms of use", "url" to "https://service.example/terms")),
            "helloMenu" to mapOf("showBadge" to false, "links" to listOf(mapOf("url" to "https://offers.service.example/", "title" to "Offers", "type" to "offerpartners"))),
            "requiredProfileFields" to (if (account.name.isEmpty())
                listOf(mapOf("type" to "NAME", "title" to "Your name", "hint" to "First name", "requirement" to "strict", "scope" to "profile")) else emptyList()) +
                mapOf("SURNAME" to account.surname, "EMAIL" to account.email).filter { (type, value) -> type in account.requiredEverywhere && value.isEmpty() }
                    .map { (type, _) -> mapOf("type" to type, "title" to requiredTitles[type]?.first, "hint" to requiredTitles[type]?.second, "requirement" to "strict", "scope" to "everywhere") }
        )
    }
    "getProfile" {
        val account = account()
        mapOf(
            "id" to account.userId, "name" to account.name, "surname" to account.surname, "patronymic" to account.patronymic,
            "email" to account.email, "cityId" to account.cityId, "city" to Catalog.city(account.cityId)?.name, "confirmed" to true,
            "flag" to true, "genderName" to genderNames[account.profile["gender"]]
        ) + account.profile
    }
    "updateProfile" {
        val account = account()
        val profile = obj("profileUserData")
        string("name", profile)?.let { account.name = it }
        string("surname", profile)?.let { account.surname = it }
        string("patronymic", profile)?.let { account.patronymic = it }
        string("email", profile)?.let { account.email = it }
        listOf("birth", "gender", "identityCard").forEach { field -> string(field, profile)?.let { account.profile[field] = it } }
        mapOf("success" to true)
    }
    "activatePromoCode" {
        val account = account()
        val code = string("code").orEmpty().trim().uppercase()
        val amount = promoCodes[code]
        when {
            amount == null -> mapOf("success" to false, "message" to "No such promo code")
            !account.usedPromoCodes.add(code) -> mapOf("success" to false, "message" to "This promo code is already used")
            else -> mapOf("success" to true, "code" to code, "amount" to amount)
        }
    }
    // Binding a card asks who the rider is until the profile has a CPF: by a CPF (not skippable) or by the card itself.
    "getIdentityRequirements" {
        val required = string("place") == "card_binding" && account().profile["cpf"] == null
        mapOf("required" to required, "cpfAvailable" to true, "cardAvailable" to true, "cpfSkippable" to false)
    }
    // The auth key stops signing: the app has to log in again.
    "logoutUser" {
        account().authKey = null
        mapOf("success" to true)
    }
}
