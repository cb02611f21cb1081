/*
 * Handles each value from the editable trip flow by reapplying the template to the form,
 * recalculating only in edit-trip mode, and then clearing the loading flag.
 */
package com.priravik.priravik.feature.edittrip

import android.content.Context
import app.model.Trip

internal class InitTemplateCollector(
    private val model: EditTripViewModel,
    private val context: Context?,
    private val mode: String?
) : suspend (Trip?) -> Unit {

    override suspend fun invoke(value: Trip?) {
        model.applyTemplate(context, mode, model.favoriteTemplate, value)

        if (mode == "editTrip") {
            model.calculate()
        }

        model.loadingProgress.value = false
    }
}
