/*
 * hello sends the stored user to the server and hands the reply to processHelloResponse.
 * processHelloResponse records the reply in memory, writes it to HelloDataSource unless it came
 * from there, sets the authorized flag from it and, when authorized, copies its user id, city and
 * call centre into the stored user. On an IOException the stored reply is replayed instead.
 * Country lists are kept in fields until a forced reload or a logout with clearCountries.
 */
package app.data

import app.account.storage.UserPreferencesCache
import app.storage.HelloDataSource
import app.storage.HelloWrapper
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.feature.phones.PhonesInfo
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.LoginResponse
import com.priravik.priravik.struct.User
import java.io.IOException

/**
 * The account and its session: the user (phone, auth key, city) in UserPreferencesCache, the last
 * hello reply in memory and in HelloDataSource (it stands in when the server cannot be reached),
 * the countries as the server lists them, kept for the process.
 */
class AuthDataRepositoryImpl(
    private val serverApi: PriravikApi,
    private val userPreferencesCache: UserPreferencesCache,
    private val helloDataSource: HelloDataSource
) : AuthDataRepository {

    @Volatile private var helloResponse: LoginResponse? = null
    @Volatile private var authorized = false
    @Volatile private var countries: List<Country>? = null
    @Volatile private var countriesInfo: List<CountryInfo>? = null

    override var user: User
        get() = userPreferencesCache.getAccount()
        set(value) = userPreferencesCache.saveAccount(value)

    /**
     * The hello reply's id wins over the stored user's; for example, with no reply and a stored
     * userId of null, the result is 0.
     */
    override fun getUserId(): Long = helloResponse?.userId ?: user.userId ?: 0L

    override fun isAuthorized(): Boolean = authorized

    override fun setAuthorized(value: Boolean) {
        authorized = value
    }

    /**
     * Any non-null list, empty ones included, is kept, so only a null field triggers a server
     * call.
     */
    override suspend fun getCountries(): List<Country> = countries ?: loadCountries()

    override suspend fun loadCountries(): List<Country> = serverApi.getCountries().also { countries = it }

    /**
     * With forceUpdate true, takeUnless yields null, and the server list is fetched and stored
     * even when one is already held.
     */
    override suspend fun getCountryInfoList(forceUpdate: Boolean): List<CountryInfo> =
        countriesInfo?.takeUnless { forceUpdate } ?: serverApi.getCountriesInfo().also { countriesInfo = it }

    // UserPreferencesCache.isAccountFilled() is true when both the phone and the auth key are stored.
    override fun isRegistered(): Boolean = userPreferencesCache.isAccountFilled()

    override fun isGuest(): Boolean = !isRegistered()

    override fun getPhones(): PhonesInfo = user.let { PhonesInfo(it.phone, helloResponse?.callCenterNumber ?: it.callCentre) }

    override suspend fun refreshUser() {
        hello()
    }

    /** Hello for the stored user; without a connection the stored reply stands in. */
    override suspend fun hello(): LoginResponse? {
        val response = try {
            serverApi.hello(user)
        } catch (e: IOException) {
            // A replayed reply is processed with cached set so it is not written back. The method
            // then returns the field, which keeps the previous reply when nothing was stored.
            // Exceptions other than IOException propagate.
            HelloWrapper.toHello(helloDataSource.fetchHello())?.also { processHelloResponse(it, cached = true) }
            return helloResponse
        }
        processHelloResponse(response)
        return response
    }

    override suspend fun processHelloResponse(loginResponse: LoginResponse?, cached: Boolean) {
        loginResponse ?: return
        helloResponse = loginResponse
        // A reply whose authorized is null or false clears the flag.
        authorized = loginResponse.authorized == true
        if (!cached) saveHelloResponse(loginResponse)
        if (authorized) {
            // The user is read from the cache, changed in place and saved back in one assignment;
            // each field keeps its old value when the reply's value is null.
            user = user.also {
                it.userId = loginResponse.userId ?: it.userId
                it.city = loginResponse.city ?: it.city
                it.callCentre = loginResponse.callCenterNumber ?: it.callCentre
            }
        }
    }

    override suspend fun logout(forgotUser: Boolean, clearCountries: Boolean) {
        authorized = false
        saveHelloResponse(null)
        if (forgotUser) userPreferencesCache.unregister() else userPreferencesCache.clearAuthKey()
        if (clearCountries) {
            countries = null
            countriesInfo = null
        }
    }

    override suspend fun clearUser() {
        authorized = false
        // Unlike logout, this leaves the hello reply in memory and in HelloDataSource, so
        // getUserId and getPhones can still read it.
        userPreferencesCache.unregister()
    }

    override fun getHelloResponse(): LoginResponse? = helloResponse

    override suspend fun saveHelloResponse(value: LoginResponse?) {
        helloResponse = value
        if (value == null) helloDataSource.clearHello() else helloDataSource.saveHello(HelloWrapper.fromHello(value))
    }
}
