// Stands in for the backend's state: accounts (with their favourites and payment methods), login codes,
// trips, their chats and the live connections, all in memory for the life of the process (see StandInServer).
package server

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** A rider's account, by phone (digits only). */
class Account(val phone: String, val userId: Long) {
    @Volatile var authKey: String? = null
    var name: String = ""
    var surname: String = ""
    var patronymic: String = ""
    var email: String = ""
    var cityId: Int = Catalog.cities.first().id
    val usedPromoCodes = mutableSetOf<String>()
    /** Profile fields (RequiredProfileField types) the operator asks of this rider in every screen while empty. */
    val requiredEverywhere = mutableSetOf<String>()
    /** Profile fields beyond the names (ProfileMembers): birth, gender, identity card, CPF, e-mail flag. */
    val profile = mutableMapOf<String, Any?>()
    /** The code sent to confirm deleting the profile, while one is pending. */
    var deleteCode: String? = null
    /** The card account's balance and its movements (WalletMembers), newest last. */
    var balance: Double = 0.0
    val movements = mutableListOf<Map<String, Any?>>()
    /** Emergency contacts (EmergencyPhone fields), support tickets and their messages (TicketMembers). */
    val emergencyPhones = mutableListOf<Map<String, Any?>>()
    val tickets = mutableListOf<MutableMap<String, Any?>>()
    val ticketMessages = mutableMapOf<Long, MutableList<Map<String, Any?>>>()
    /** The wallet (KasproAccount fields) once created, and the code sent to confirm creating it. */
    var wallet: Map<String, Any?>? = null
    var walletCode: String? = null
    /** Bonuses earned by the rider's finished trips, as last counted (runAction refreshBonuses). */
    var bonuses: Int = 0
    /** Messages sent to the rider (PushMessage fields), oldest first. */
    val pushMessages = mutableListOf<Map<String, Any?>>()
    /** What the rider did with pushed messages (handlePushAction): each message's uuid, status and button. */
    val pushActions = mutableListOf<Map<String, String?>>()
    /** The profile was deleted; its number may restore it (cancelPendingRequest). */
    @Volatile var deleted = false
    /** Saved favourites (Template fields), in the rider's order. */
    val favorites = mutableListOf<JsonObject>()
    /** Where the rider's trips went (Template fields, k 2: history), newest first, listed after the favourites. */
    val history = mutableListOf<JsonObject>()
    /** Payment methods (PaymentMethod fields): cash and a card account to bind cards to. */
    val paymentMethods = mutableListOf(
        mapOf("id" to 0, "number" to "100000", "type" to "Cash", "title" to "Cash", "name" to "Cash", "available" to true, "isDefault" to true),
        mapOf("id" to 1, "accountId" to 1, "number" to "100001", "type" to "Card", "title" to "Card", "name" to "Card", "available" to true, "enabled" to true, "canBindCards" to true, "canReplenish" to true, "ownerId" to 1, "bankCards" to mutableListOf<MutableMap<String, Any?>>())
    )
}

/** A code sent to a phone: the code and the token it was sent with (the auth key once confirmed). */
class PendingCode(val code: String, val token: String)

class Backend {
    @Volatile var baseUrl: String = ""
    @Volatile var socketUrl: String = ""

    val accounts = ConcurrentHashMap<String, Account>()
    val codes = ConcurrentHashMap<String, PendingCode>()
    val trips = ConcurrentHashMap<Long, Trip>()
    /** Chat messages by trip (Message fields), oldest first. */
    val messages = ConcurrentHashMap<Long, MutableList<Map<String, Any?>>>()
    /** What the trip members keep beside a trip's status (see TripExtraMembers). */
    val tripExtras = ConcurrentHashMap<Long, TripExtra>()
    /** The joint trips' timetable, by route, day and hour (JointTripMembers.kt). */
    val jointTrips = ConcurrentHashMap<String, JointTrip>()
    val sockets = Sockets(this)
    /** The SIP registrar and the calls to riders (Sip.kt). */
    val sip = Sip(this)
    /** The address book (reverse geocoding and text search). */
    val addresses = Addresses
    private val ids = AtomicLong(1000)
    private val random = SecureRandom()

    fun nextId(): Long = ids.incrementAndGet()

    fun newCode(length: Int): String = (1..length).joinToString("") { random.nextInt(10).toString() }

    fun newToken(): String = UUID.randomUUID().toString()

    /** The account whose auth key signed this request (AuthInterceptor's sig), else null. */
    fun caller(phone: String?, sig: String?, path: String): Account? {
        val account = accounts[phone ?: return null] ?: return null
        val key = account.authKey ?: return null
        return account.takeIf { sig == sign(account.phone, key, path) }
    }

    fun tripsOf(phone: String): List<Trip> = trips.values.filter { it.phone == phone }.sortedBy { it.id }

    /** The account's trip by id; refused when it is another rider's or there is none. */
    fun tripOf(account: Account, id: Long?): Trip =
        trips[id ?: -1]?.takeIf { it.phone == account.phone } ?: throw Refused(404, "No such trip")

    companion object {
        fun digits(phone: String?): String = phone.orEmpty().filter { it.isDigit() }

        fun sign(phone: String, authKey: String, path: String): String =
            MessageDigest.getInstance("SHA-256").digest("$phone:$authKey:$path".toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
