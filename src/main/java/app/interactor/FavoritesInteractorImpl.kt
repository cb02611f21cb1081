/*
 * Keeps the user's favorite ride templates. Calls that change favorites go straight to the server
 * API on the IO dispatcher. Reads come from FavoritesRepository, which getTemplates(force = true)
 * first refills with the server's list. getTemplate builds a new template from the first tariff
 * category, and getTemplateForTrip looks for a stored favorite matching a trip status.
 */
package app.interactor

import app.data.FavoritesRepository
import app.model.CalculateParams
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FavoritesInteractorImpl(
    private val serverApi: PriravikApi,
    private val tariffsInteractor: TariffRepository,
    private val favoritesRepository: FavoritesRepository,
) : FavoritesInteractor {

    override suspend fun deleteFavorites(ids: List<Long>): SuccessMessageResponse? {
        return withContext(Dispatchers.IO) {
            serverApi.removeTripsByIds(ids)
        }
    }

    override suspend fun deleteAllFavorites(): SuccessMessageResponse {
        return withContext(Dispatchers.IO) {
            serverApi.dismissNotification()
        }
    }

    override suspend fun updateFavorite(favorite: CalculateParams): SuccessMessageResponse? {
        return withContext(Dispatchers.IO) {
            serverApi.addFavorite(favorite)
        }
    }

    override suspend fun moveFavorite(favoriteId: Long, position: Long): Boolean {
        return withContext(Dispatchers.IO) {
            val response = serverApi.moveFavorite(favoriteId, position)
            // A null response counts as failure, the same as success being false.
            response != null && response.success
        }
    }

    override suspend fun getTemplate(): Template {
        val template = Template()
        // Only the first category's tariff is used. With no categories the tariff is null, so
        // categoryIds stays unset.
        val tariff = tariffsInteractor.getCategories().firstOrNull()?.tariff
        if (tariff != null) {
            template.categoryIds = listOf(tariff.id)
        }
        // Called even when the tariff is null, in which case setOptions gets a null list.
        template.setOptions(tariff?.options?.toMutableList(), true)
        // A new ride starts with its pickup and destination still to be picked (empty points).
        template.route = arrayListOf(null, null)
        return template
    }

    override suspend fun getTemplates(force: Boolean): List<Template> {
        return withContext(Dispatchers.IO) {
            // Without force no request is made and the stored list is returned. A null server
            // result also leaves the store as it was.
            if (force) {
                val templates = serverApi.getFavorites()
                if (templates != null) {
                    favoritesRepository.saveFavorites(templates)
                }
            }

            getFavoriteTemplates()
        }
    }

    override suspend fun getFavoriteTemplate(favoriteId: Long): Template? {
        return favoritesRepository.getFavorite(favoriteId)
    }

    override suspend fun getFavoriteTemplates(): List<Template> {
        return favoritesRepository.getFavorites()
    }

    override suspend fun refreshFavorites() {
        favoritesRepository.refresh()
    }

    override suspend fun getTemplateForTrip(trip: Status?): Template? {
        return withContext(Dispatchers.IO) {
            if (trip == null) {
                null
            } else {
                // Takes the first stored favorite, in repository order, whose matches(trip) holds,
                // or null if none does.
                getFavoriteTemplates().firstOrNull {
                    matchesTrip(trip, it)
                }
            }
        }
    }

    private fun matchesTrip(trip: Status, favorite: Template): Boolean {
        return favorite.matches(trip)
    }

    /**
     * Holds the result of getHints. Null means not loaded yet, so a null server answer is
     * requested again on the next call.
     */
    var cachedMarkerColors: List<String>? = null

    // Loaded from the server once, then served from the cached value.
    override suspend fun getTemplateNames(): List<String>? {
        return withContext(Dispatchers.IO) {
            if (cachedMarkerColors == null) {
                cachedMarkerColors = serverApi.getHints()
            }
            cachedMarkerColors
        }
    }
}
