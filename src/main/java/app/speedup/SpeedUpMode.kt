/*
 * A closed set of two speed-up modes, each carrying a string value.
 */
package app.speedup

sealed class SpeedUpMode(val value: String) {
    object Automatic: SpeedUpMode("automatic")

    object Manually: SpeedUpMode("manually")
}
