package extensions

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

/** Builds intents for the app's screens. */
object IntentHelper {

    /** An intent for [cls] carrying [extras] (keys and values as `bundleOf` takes them). */
    fun createIntent(context: Context, cls: Class<*>, vararg extras: Pair<String, Any?>): Intent =
        Intent(context, cls).putExtras(bundleOf(*extras))
}
