/*
 * Sealed chat event type; IamOutEvent pairs a trip id with the chat text, and its companion holds
 * a fixed text constant.
 */
package app.interactor

sealed class ChatEvent {

    class IamOutEvent(val tripId: Long, val textToChat: String) : ChatEvent() {

        companion object {
            val iamOutText: String = "IamOut"
        }
    }
}
