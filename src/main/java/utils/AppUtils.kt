package utils

import android.content.Context
import android.util.TypedValue
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.priravik.priravik.PriravikApplication
import java.util.Locale

/** Theme, Play services, build and time-format helpers of the screens. */
object AppUtils {
    /** True for the app under its own package, false for a rebranded copy. */
    @JvmStatic
    fun isBrandedApp(): Boolean = PriravikApplication.context.packageName == config.AppComponent.applicationId

    /** False also when the Play services library cannot tell (e.g. its manifest entry is missing). */
    @JvmStatic
    fun isGooglePlayAvailable(context: Context): Boolean = runCatching {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }.getOrDefault(false)


    /** The colour the theme gives [attr], or [defaultColor] when the theme has none. */
    @JvmStatic
    fun getColorFromAttr(context: Context, attr: Int, defaultColor: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else defaultColor
    }

    /** The SMS retriever lives in Google Play services, so it needs them installed and usable. */
    @JvmStatic
    fun isSmsRetrieverAvailable(context: Context): Boolean = isGooglePlayAvailable(context)

    /** [seconds] as mm:ss, with hours in front from one hour up: 90 gives "01:30", 3700 "01:01:40". */
    @JvmStatic
    fun formatTime(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** Tints the item's icon (a mutated copy, so other users of the drawable keep their colour). */
    @JvmStatic
    fun tintMenuItem(item: android.view.MenuItem?, color: Int) {
        item?.icon = item?.icon?.mutate()?.apply { setTint(color) }
    }
}
