// Stands in for the backend's state: accounts, login codes, trips and the live connections, all
// in memory for the life of the process (see StandInServer).
package server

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
}

/** A code sent to a phone: the code and the token it was sent with (the auth key once confirmed). */
class PendingCode(val code: String, val token: String)

class Backend {
    @Volatile var baseUrl: String = ""
    @Volatile var socketUrl: String = ""

    val accounts = ConcurrentHashMap<String, Account>()
    val codes = ConcurrentHashMap<String, PendingCode>()
    val trips = ConcurrentHashMap<Long, Trip>()
    val sockets = Sockets(this)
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

    companion object {
        fun digits(phone: String?): String = phone.orEmpty().filter { it.isDigit() }

        fun sign(phone: String, authKey: String, path: String): String =
            MessageDigest.getInstance("SHA-256").digest("$phone:$authKey:$path".toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
