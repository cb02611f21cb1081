/*
 * Interface for meet-point events: ready-point clicks, panel shown and text input changes.
 */
package app.analytics

interface MeetPointContract {
    fun customMeetPointClicked(screen: String)

    fun panelShown(screen: String, method: String)

    fun inputChanged(text: String)

    fun suggestedMeetPointClicked(screen: String)
}
