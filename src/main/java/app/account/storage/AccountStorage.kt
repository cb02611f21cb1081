package app.account.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import debug.DebugManagerWrapper
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.User

class AccountStorage(private val context: Context, private val debugManagerWrapper: DebugManagerWrapper) : UserPreferencesCache {

    /**
     * Last account read or saved; getAccount fills it lazily from "priravik_account", saveAccount
     * replaces it, and clearAuthKey and unregister change it in place.
     */
    @Volatile
    private var cachedAccount: User? = null

    override fun getAccount(): User {
        // Only the first call, or a call after nothing was cached, reads the preferences; later
        // calls reuse the cached User.
        val account = cachedAccount ?: readAccount(context.getSharedPreferences("priravik_account", Context.MODE_PRIVATE))
        cachedAccount = account
        // Debug overrides below are written to this copy, not to cachedAccount, so saving the
        // cache does not store overridden values.
        val resultAccount = cachedAccount?.copy() ?: User()
        // An enabled override whose value is null yields an empty phone, so isAccountFilled then
        // returns false.
        if (debugManagerWrapper.getDebugManager()?.isPhoneOverrideEnabled() == true) {
            val phone = debugManagerWrapper.getDebugManager()?.overridePhone()
            resultAccount.phone = phone ?: ""
        }
        if (debugManagerWrapper.getDebugManager()?.isAuthKeyOverrideEnabled() == true) {
            val authKey = debugManagerWrapper.getDebugManager()?.overrideAuthKey()
            resultAccount.authKey = authKey ?: ""
        }
        return resultAccount
    }

    // True when both the phone and the auth key are set
    override fun isAccountFilled(): Boolean {
        // Going through getAccount means debug overrides decide the answer, not only the stored
        // values.
        val acc = getAccount()
        return !acc.phone.isNullOrBlank() && !acc.authKey.isNullOrBlank()
    }

    override fun saveAccount(account: User) {
        // The cache is set before the write; writeAccount uses edit's default asynchronous apply,
        // so readers see the new value at once through the cache.
        cachedAccount = account
        val oldPref = context.getSharedPreferences("priravik_account", Context.MODE_PRIVATE)
        writeAccount(account, oldPref)
    }

    override fun clearAuthKey() {
        // If nothing has been cached yet, this does nothing and the stored auth key stays.
        cachedAccount?.let { account ->
            account.authKey = ""
            saveAccount(account)
        }
    }

    override fun unregister() {
        // Only phone, authKey and phoneId are cleared in the cache; city and call centre stay
        // cached while their keys are removed from storage.
        cachedAccount?.phone = ""
        cachedAccount?.authKey = ""
        cachedAccount?.phoneId = null

        // The flag goes into the general "priravik" preferences, not the account file.
        context.getSharedPreferences("priravik", Context.MODE_PRIVATE).edit {
            putBoolean("just_unregistered", true)
        }

        writeAccount(null, context.getSharedPreferences("priravik_account", Context.MODE_PRIVATE))
        // Account keys are also removed from the general "priravik" preferences, not only from
        // "priravik_account".
        writeAccount(null, context.getSharedPreferences("priravik", Context.MODE_PRIVATE))
    }

    private fun readAccount(prefs: SharedPreferences): User {
        val account = User()
        account.phone = readSafe(prefs, "phone", "")
        // A missing key reads as -1, matching how writeAccount stores a null phoneId.
        account.phoneId = readSafe(prefs, "id_phone", -1L)
        account.authKey = readSafe(prefs, "authKey", "")
        account.city = City(
                dataCenter = readSafe(prefs, "dataCenter", ""),
                name = readSafe(prefs, "cityName", ""),
                id = readSafe(prefs, "cityId", -1),
                placeId = readSafe(prefs, "placeId", -1)
        )
        account.callCentre = readSafe(prefs, "call_centre", "")
        return account
    }

    // Reads a value of type T; a value stored with another type is removed and the default is returned
    private inline fun <reified T> readSafe(prefs: SharedPreferences, key: String, defaultValue: T): T {
        return try {
            // The reified T picks the getter, e.g. readSafe(prefs, "cityId", -1) uses getInt with
            // default -1.
            when (T::class) {
                String::class -> prefs.getString(key, defaultValue as? String) as T
                Int::class -> prefs.getInt(key, defaultValue as? Int ?: -1) as T
                Boolean::class -> prefs.getBoolean(key, defaultValue as? Boolean ?: false) as T
                Float::class -> prefs.getFloat(key, defaultValue as? Float ?: -1f) as T
                Long::class -> prefs.getLong(key, defaultValue as? Long ?: -1L) as T
                Set::class -> prefs.getStringSet(key, defaultValue as? MutableSet<String> ?: LinkedHashSet()) as T
                else -> throw UnsupportedOperationException("Not yet implemented")
            }
        } catch (e: ClassCastException) {
            runCatching {
                // commit = true removes the bad key synchronously; any failure of that removal is
                // swallowed by runCatching.
                prefs.edit(commit = true) { remove(key) }
            }
            // E.g. if "phone" was stored as an Int, getString throws ClassCastException, the key
            // is removed and "" is returned.
            defaultValue
        }
    }

    private fun writeAccount(user: User?, preferences: SharedPreferences) {
        preferences.edit {
            // Null removes the eight account keys; a user overwrites all eight, and a null city
            // stores null strings and -1 for both ids.
            if (user == null) {
                remove("phone")
                remove("id_phone")
                remove("authKey")
                remove("dataCenter")
                remove("cityName")
                remove("cityId")
                remove("placeId")
                remove("call_centre")
            } else {
                putString("phone", user.phone)
                putLong("id_phone", user.phoneId ?: -1L)
                putString("authKey", user.authKey)
                putString("dataCenter", user.city?.dataCenter)
                putString("cityName", user.city?.name)
                putInt("cityId", user.city?.id ?: -1)
                putInt("placeId", user.city?.placeId ?: -1)
                putString("call_centre", user.callCentre)
            }
        }
    }
}
