/*
 * Exposes a companion start function that takes a Context and does nothing.
 */
package com.priravik.priravik.feature.debug

import android.content.Context

class DebugActivity {
    companion object {
        fun start(context: Context) {
            // No-op
        }
    }
}
