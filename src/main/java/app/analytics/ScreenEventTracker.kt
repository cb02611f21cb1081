/*
 * Turns MainScreenTracker callbacks into analytics events. Most callbacks log a fixed event name
 * and send the supplied screen or item name under the key "p". onInputChanged logs a bare event.
 * onPermissionsResult builds a three-parameter event from the first permission and its result. The
 * lifecycle callbacks onResume and onPause log nothing.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import android.content.Context
import android.content.pm.PackageManager

class ScreenEventTracker(private val analytics: AnalyticsTracker) : MainScreenTracker {

    private val seenScreens = mutableSetOf<String>()

    /**
     * Takes the Context but logs nothing, as does onPause.
     */
    override fun onResume(context: Context) {
    }

    override fun onItemSelected(name: String) {
        analytics.logEventWithParam("sNetRestored", "p", name)
    }

    override fun onDialogShown(screen: String) {
        analytics.logEventWithParam("wNoNet", "p", screen)
    }

    override fun onScreenOpened(screen: String) {
        analytics.logEventWithParam("bOperator", "p", screen)
    }

    /**
     * Only the first permission and the first result are reported. A missing permission becomes
     * "?", and a missing or denied result becomes "no". For example, permissions [CAMERA] with
     * empty grantResults gives type CAMERA, button "no" and name set to the screen.
     */
    override fun onPermissionsResult(permissions: Array<out String>, grantResults: IntArray, screen: String) {
        // the result arrays are empty when the permission request was interrupted
        analytics.logEventWithParams("bPermission", AnalyticsParams.buildParams(LinkedHashMap(),
                "type" to (if (permissions.isNotEmpty()) permissions[0] else "?"),
                "button" to (if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) "yes" else "no"),
                "name" to screen)
        )
    }

    override fun onMenuButtonTap(screen: String) {
        analytics.logEventWithParam("wNoNetTap", "p", screen)
    }

    override fun onInputChanged() {
        analytics.logEvent("sChatCome")
    }

    override fun onButtonTap(screen: String) {
        analytics.logEventWithParam("bRetryNet", "p", screen)
    }

    override fun onScreenClosed(screen: String) {
        analytics.logEventWithParam("wNoNetClose", "p", screen)
    }

    override fun onPause(context: Context) {
    }
}
