/*
 * Records menu item clicks with timestamps, clears them, holds a current MenuState, and loads menu
 * items.
 */
package app.data

import app.model.MenuItem2
import app.model.MenuState

interface MenuStateRepository {
    suspend fun saveMenuItemClick(type: String, timestamp: Long)
    suspend fun clearAllMenuItemsClicks()
    fun setMenuState(menuState: MenuState)
    fun getMenuState(): MenuState?
    fun clearMenuState()
    suspend fun getMenuItems(): List<MenuItem2>
}
