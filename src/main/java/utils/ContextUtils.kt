/*
 * Two device checks: whether Google Play services report SUCCESS for this context, and whether the
 * location manager has the named provider enabled, e.g. LocationManager.GPS_PROVIDER.
 */
package utils

import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object ContextUtils {

    fun isPlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    fun isProviderEnabled(context: Context, provider: String): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(provider)
}
