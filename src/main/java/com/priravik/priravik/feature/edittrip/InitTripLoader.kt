/*
 * Picks the trip the edit screen starts from based on the mode string, either loading a saved trip
 * or building one from a favorite template, then hands the result to InitStateUpdater on the main
 * dispatcher.
 */
package com.priravik.priravik.feature.edittrip

import android.content.Context
import app.model.Trip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InitTripLoader(
    private val mode: String?,
    private val tripId: Long?,
    private val model: EditTripViewModel,
    private val favoriteId: Long?,
    private val context: Context?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // An unknown mode yields a null trip, which closes the screen.
        val trip: Trip? = when (mode) {
            "editTrip" -> {
                // An id of -1 is treated like a missing id, so edit mode with either one leaves
                // the trip null.
                if (tripId != null && tripId != -1L) {
                    model.tripsInteractor.getTrip(tripId, true)
                } else {
                    null
                }
            }
            "editFavorite" -> {
                // Falls back to the default template when no saved favorite is found
                val template = if (favoriteId != null && favoriteId > 0) {
                    model.favoritesRepository.getFavoriteTemplate(favoriteId)
                } else {
                    null
                } ?: model.favoritesRepository.getTemplate()
                // The template is stored on the model first because InitTemplateCollector later
                // reads it from there.
                model.favoriteTemplate = template

                model.tripsInteractor.createTripFromFavourite(model.favoriteTemplate)
            }
            "addFavorite" -> {
                val template = model.favoritesRepository.getTemplate()
                model.favoriteTemplate = template

                model.tripsInteractor.createTripFromFavourite(model.favoriteTemplate)
            }
            else -> null
        }

        // Loading runs on the caller's dispatcher, and only the state update is moved to Main.
        withContext(Dispatchers.Main, InitStateUpdater(trip, model, context, mode))
    }
}
