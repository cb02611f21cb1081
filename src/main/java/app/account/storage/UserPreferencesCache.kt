package app.account.storage

import com.priravik.priravik.struct.User

/** The signed-in account (phone, auth key, city), kept across starts. */
interface UserPreferencesCache {

    fun getAccount(): User

    /** True when the account has both a phone and an auth key (see AccountStorage). */
    fun isAccountFilled(): Boolean

    fun saveAccount(account: User)

    fun clearAuthKey()

    fun unregister()
}
