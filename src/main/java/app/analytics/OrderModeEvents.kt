/*
 * Callbacks for opening the order-mode screen and choosing a speed-up mode.
 */
package app.analytics

import app.speedup.SpeedUpMode

interface OrderModeEvents {
    fun opened()
    fun modeSelected(mode: SpeedUpMode, price: Double?)
}
