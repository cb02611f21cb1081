/*
 * Declares the chat operations for a trip: reading its messages, sending one, and logging a
 * contact attempt.
 */
package app.interactor

import com.priravik.priravik.struct.Message
import com.priravik.priravik.struct.SuccessMessageResponse

interface ChatInteractor {
    suspend fun getMessages(tripId: Long): List<Message>
    suspend fun sendMessage(tripId: Long, message: String): SuccessMessageResponse
    suspend fun callTo(tripId: Long, typeContact: String, typeMethod: String): String
}
