package app.util

import android.app.Activity
import android.content.Context

/** An activity that is neither finishing nor destroyed; any other context is not one. */
fun Context.isActivityAvailable(): Boolean = this is Activity && !isFinishing && !isDestroyed
