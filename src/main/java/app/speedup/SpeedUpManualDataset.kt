/*
 * Holds the values the manual speed-up picker is built from.
 */
package app.speedup

data class SpeedUpManualDataset(
    val min: Double,
    val max: Double,
    val isMinMaxVisible: Boolean,
    val step: Double,
    val index: Int,
    val currency: String?
)
