/*
 * Passes a start intent unchanged to the tracking service's handleIntent.
 */
package com.priravik.priravik.feature.services.tracking

import android.content.Intent

internal fun runOnStartCommand(
    service: TrackingService,
    intent: Intent
) {
    service.handleIntent(intent)
}
