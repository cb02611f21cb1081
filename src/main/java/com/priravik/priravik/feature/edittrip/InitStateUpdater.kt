/*
 * Applies a loaded trip to the edit view model and then keeps the form in step with the editable
 * trip store; a null trip ends the flow at once.
 */
package com.priravik.priravik.feature.edittrip

import android.content.Context
import app.model.Trip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class InitStateUpdater(
    private val trip: Trip?,
    private val model: EditTripViewModel,
    private val context: Context?,
    private val mode: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        trip?.also {
            model.applyTrip(it, true)
            // Collection is launched in the view model's own scope, so it keeps running after this
            // call returns, for as long as that scope lives.
            model.editableTripRepository
                .get()
                .onEach(InitTemplateCollector(model, context, mode))
                .launchIn(model)
        } ?: run {
            // With no trip there is nothing to edit and the screen closes.
            model.successLive.value = Unit
        }
    }
}
