/*
 * Covers the current user's state: the mutable user and its id, the authorized, registered and
 * guest checks, country and country info lists, phones, and the hello login response, which can be
 * requested, processed, saved and read back. Logout and clearUser are suspending, as are the
 * country and user refresh calls, while the simple checks are not. processHelloResponse treats a
 * response as not cached unless told otherwise.
 */
package app.data

import com.priravik.priravik.struct.LoginResponse
import com.priravik.priravik.feature.phones.PhonesInfo
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.User

interface AuthDataRepository {
    var user: User

    fun getUserId(): Long

    fun isAuthorized(): Boolean

    suspend fun getCountries(): List<Country>

    fun setAuthorized(value: Boolean)

    suspend fun logout(forgotUser: Boolean, clearCountries: Boolean)

    fun isRegistered(): Boolean

    suspend fun getCountryInfoList(forceUpdate: Boolean): List<CountryInfo>

    fun getPhones(): PhonesInfo

    suspend fun refreshUser()

    suspend fun hello(): LoginResponse?

    fun isGuest(): Boolean

    /** A driver's account; this app's users are riders. */
    fun isDriver(): Boolean = false

    suspend fun loadCountries(): List<Country>

    suspend fun processHelloResponse(loginResponse: LoginResponse?, cached: Boolean = false)

    suspend fun clearUser()

    fun getHelloResponse(): LoginResponse?

    suspend fun saveHelloResponse(value: LoginResponse?)
}
