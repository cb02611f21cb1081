package model

/** How the required-profile step ends; resultValue is handed to the host as the step's result. */
sealed class ProfileNavigationEvent(val resultValue: String) {
    /** Closed without saving (every field optional). */
    object Close : ProfileNavigationEvent("close")

    /** The fields were saved (or there was nothing to save). */
    object Done : ProfileNavigationEvent("done")
}
