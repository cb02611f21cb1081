/*
 * Wraps Settings as a single Gson JSON string under the default id 0 and converts it back,
 * creating a new Gson on each call.
 */
package app.storage

import app.settings.Settings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class SettingsWrapper(
    val id: Int = 0,
    val settingsJson: String? = null
) {
    companion object {
        /**
         * A null Settings and a serialization failure both give a wrapper with null JSON, which
         * toSettings turns back into null.
         */
        fun toWrapper(settings: Settings?): SettingsWrapper {
            return try {
                if (settings != null) {
                    SettingsWrapper(
                        settingsJson = Gson().toJson(settings)
                    )
                } else {
                    SettingsWrapper()
                }
            } catch (_: Throwable) {
                SettingsWrapper()
            }
        }

        fun toSettings(wrapper: SettingsWrapper?): Settings? {
            return wrapper?.run {
                // Empty JSON returns null here, outside the try.
                if (settingsJson.isNullOrEmpty()) return null
                try {
                    Gson().fromJson<Settings>(
                        settingsJson,
                        object : TypeToken<Settings>() {}.type
                    )
                } catch (_: Throwable) {
                    null
                }
            }
        }
    }

}
