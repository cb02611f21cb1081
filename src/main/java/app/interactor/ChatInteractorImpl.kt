/*
 * Implements the chat operations by forwarding each call to the server API, turning null replies
 * into a failed response or empty text.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi as ServerApi
import com.priravik.priravik.struct.Message
import com.priravik.priravik.struct.SuccessMessageResponse

class ChatInteractorImpl(private val serverApi: ServerApi) : ChatInteractor {

    override suspend fun getMessages(tripId: Long): List<Message> {
        return serverApi.getMessagesForOrder(tripId)
    }

    override suspend fun sendMessage(tripId: Long, message: String): SuccessMessageResponse {
        // A null reply becomes a response with success set to false, so callers never receive
        // null.
        return serverApi.sendTripMessage(tripId, message) ?: SuccessMessageResponse(success = false)
    }

    override suspend fun callTo(tripId: Long, typeContact: String, typeMethod: String): String {
        // Returns the reply's message text, or an empty string when there is none.
        return serverApi.logTripContact(tripId, typeContact, typeMethod)?.message ?: ""
    }

}
