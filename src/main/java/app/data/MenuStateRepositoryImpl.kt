/*
 * Keeps the current MenuState in a field and sends click records and menu item loads to
 * LocalDataStore with the user's city id from AuthDataRepository.
 */
package app.data

import app.model.MenuItem2
import app.model.MenuState

class MenuStateRepositoryImpl(
        private val localDataSource: LocalDataStore,
        private val authDataRepository: AuthDataRepository
): MenuStateRepository {

    /**
     * Null means no state has been set since creation or the last clear.
     */
    private var currentMenuState: MenuState? = null

    override suspend fun saveMenuItemClick(type: String, timestamp: Long) {
        // A user without a city passes a null city id on to the store.
        localDataSource.updateSyncTime(type, timestamp, authDataRepository.user.city?.id)
    }

    override suspend fun clearAllMenuItemsClicks() {
        localDataSource.clearCountries()
        currentMenuState = null
    }

    override fun setMenuState(menuState: MenuState) {
        currentMenuState = menuState
    }

    override fun getMenuState(): MenuState? {
        return currentMenuState
    }

    override fun clearMenuState() {
        currentMenuState = null
    }

    override suspend fun getMenuItems(): List<MenuItem2> {
        return localDataSource.loadCities(authDataRepository.user.city?.id)
    }
}
