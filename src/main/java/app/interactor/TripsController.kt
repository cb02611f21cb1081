/*
 * Declares a startable, stoppable source of menu state with listeners and named event handling.
 */
package app.interactor

import app.model.MenuState

interface TripsController {
    suspend fun start()
    fun stop()
    fun getState(): MenuState?
    fun addListener(listener: MenuStateListener)
    fun removeListener(listener: MenuStateListener)
    suspend fun handleEvent(type: String)

}
