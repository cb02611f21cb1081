package utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.priravik.priravik.PriravikApplication

object AppUtils {
    /** True for the app under its own package, false for a rebranded copy. */
    @JvmStatic
    fun isBrandedApp(): Boolean = PriravikApplication.context.packageName == config.AppComponent.applicationId

    /** False also when the Play services library cannot tell (e.g. its manifest entry is missing). */
    @JvmStatic
    fun isGooglePlayAvailable(context: Context): Boolean = runCatching {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }.getOrDefault(false)
}
