package app.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import config.AppComponent

object EventTracker {
    /**
     * Sends an app event as the app's own link `<scheme>://app?action=<action>&<params>` to the
     * screen that handles it (e.g. the joint trip screens); a failure to start it is returned.
     */
    fun track(context: Context, action: String, params: Map<String, String>): Result<Unit> = runCatching {
        val uri = Uri.Builder().scheme(AppComponent.scheme()).authority("app")
            .appendQueryParameter("action", action)
            .apply { params.forEach { (key, value) -> appendQueryParameter(key, value) } }
            .build()
        context.startActivity(
            Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Logs [event] (e.g. a notification button's text) to Firebase Analytics, with no parameters. */
    fun trackEvent(context: Context, event: String?, newTask: Boolean) =
        FirebaseAnalytics.getInstance(context).logEvent(event.orEmpty(), null)

    /** Shows [message] as a toast, the long one when [long]. */
    fun showToast(context: Context, message: CharSequence, long: Boolean) {
        Toast.makeText(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
    /** Opens the dialer with [phone]; a failure to start it is returned. */
    fun tryOpen(context: Context, phone: String?): Result<Unit> = runCatching {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /**
     * Asks the app's own link handler for the information on the promo [code]
     * (`action=promo_info&code=<code>`, see [track]); false when nothing could handle it.
     */
    fun openInfo(context: Context, code: String, newTask: Boolean): Boolean =
        track(context, "promo_info", mapOf("code" to code)).isSuccess

    /** Opens [url] (see [openUrl] in ScreenKt); false when that failed. */
    fun openUrl(context: Context, url: String?, newTask: Boolean): Boolean =
        runCatching { app.extensions.openUrl(context, url, newTask) }.isSuccess
}
