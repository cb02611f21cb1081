/*
 * Keeps an Onboarding in Room as one row per type, with a 0/1 shown flag and the whole item as
 * Gson JSON. toWrapper builds the row, and toOnboarding parses the JSON back. Failures are caught
 * silently on both paths.
 */
package app.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import app.model.Onboarding
import com.google.gson.Gson
import network.ApiCall

@Entity(tableName = "onboardingWrappers", primaryKeys = ["type"])
data class OnboardingWrapper(

    @ColumnInfo("type")               val type                     : String  = "",
    @ColumnInfo("isShown")            val isShown                  : Int     = 0,
    @ColumnInfo("onboardingJson")     val onboardingJson           : String? = null,
) {
    companion object {

        /**
         * A null type is stored as "". isShown is 1 only when getIsShown() returns true, and 0 for
         * false or null. A null item or an exception gives a default row, and no stack trace is
         * printed.
         */
        fun toWrapper(item: Onboarding?): OnboardingWrapper {
            return runCatching {
                item?.let {
                    val type      = it.type ?: ""
                    val isShown   = if (it.getIsShown() == true) 1 else 0
                    val json      = Gson().toJson(it)
                    OnboardingWrapper(
                        type            = type,
                        isShown         = isShown,
                        onboardingJson  = json
                    )
                } ?: OnboardingWrapper()
            }.getOrElse {
                OnboardingWrapper()
            }
        }

        /**
         * Returns null for a missing or empty JSON or a failed parse; a new Gson is made on every
         * call.
         */
        fun toOnboarding(wrapper: OnboardingWrapper?): Onboarding? {
            wrapper?.onboardingJson?.also {
                if (it.isEmpty()) return null

                return runCatching {
                    Gson().fromJson<Onboarding>(it,object : ApiCall<Onboarding>() {}.type)
                }.getOrNull()
            }

            return null
        }
    }
}
