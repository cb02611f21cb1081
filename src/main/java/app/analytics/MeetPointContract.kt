package app.analytics

interface MeetPointContract {
    fun trackReadyMeetPoint(screen: String)

    fun openMeetPointScreen(screen: String, method: String)

    /**
     * Call on each text change. Only the first typed character is reported.
     */
    fun trackMeetPointText(text: String)

    fun trackSuggestedMeetPoint(screen: String)
}
