/*
 * Declares the suspending contract for managing favorites and templates: deleting, updating,
 * reordering and refreshing favorites, and loading templates by favorite, by trip status or as a
 * list, with a force flag.
 */
package app.interactor

import app.model.CalculateParams
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.Status

interface FavoritesInteractor {

    /**
     * Unlike deleteFavorites, the response here is non-null, so an implementation must return a
     * response or throw.
     */
    suspend fun deleteAllFavorites(): SuccessMessageResponse

    suspend fun deleteFavorites(ids: List<Long>): SuccessMessageResponse?

    suspend fun updateFavorite(favorite: CalculateParams): SuccessMessageResponse?

    suspend fun getFavoriteTemplate(favoriteId: Long): Template?

    suspend fun getFavoriteTemplates(): List<Template>?

    suspend fun getTemplate(): Template?

    suspend fun moveFavorite(favoriteId: Long, targetFavoriteId: Long): Boolean

    suspend fun getTemplateNames(): List<String>?

    suspend fun getTemplates(force: Boolean): List<Template>?

    suspend fun getTemplateForTrip(trip: Status?): Template?

    suspend fun refreshFavorites()
}
