package app.utils

import android.location.Location

/** How long ago the fix was taken, in ms (compared with the settings' radius in seconds × 1000). */
fun Location.distanceOf(): Long = System.currentTimeMillis() - time
