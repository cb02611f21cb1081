/*
 * Suspending contract for acting on a notification intent with its context.
 */
package com.priravik.priravik.feature.loader

import android.content.Context
import android.content.Intent

interface NotificationActionHandler {
    suspend fun handleIntent(context: Context, intent: Intent)
}
