package app.data

import com.priravik.priravik.struct.ProfileResponse

internal class ProfileStorageImpl : ProfileStorage {
    // Stored and returned as copies so callers cannot modify the kept instance
    override var profile: ProfileResponse? = null
        get() = field?.clone()
        set(value) {
            // Assigning null clears the kept profile, so later reads return null.
            field = value?.clone()
        }
}
