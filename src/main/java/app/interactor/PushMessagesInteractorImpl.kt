/*
 * Wraps a PushMessagesRepository so that each storage call runs on the IO dispatcher, and the
 * caller suspends until the repository returns. showMessage works differently: it passes the push
 * action to the server API in a coroutine launched on GlobalScope, so the caller does not wait.
 * Any exception from that call goes to PrintStackTraceHandler. The only state is the two
 * constructor properties.
 */
package app.interactor

import app.data.PushMessagesRepository
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.PushMessage
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PushMessagesInteractorImpl(
        val serverApi: PriravikApi,
        val repository: PushMessagesRepository
) : PushMessageRepository {

    override suspend fun getPushMessages(): List<PushMessage> {
        return withContext(Dispatchers.IO) {
            repository.getPushMessages()
        }
    }

    override suspend fun saveMessages(messages: List<PushMessage>) {
        withContext(Dispatchers.IO) {
            repository.saveList(messages)
        }
    }

    override suspend fun deleteMessageByUuid(uuid: String) = withContext(Dispatchers.IO) {
        repository.deleteByUuid(uuid)
    }

    override suspend fun deleteMessagesByUuids(uuids: List<String>) = withContext(Dispatchers.IO) {
        repository.deleteByUuids(uuids)
    }

    override suspend fun deleteMessageById(id: String) = withContext(Dispatchers.IO) {
        repository.deleteById(id)
    }

    override fun showMessage(pushMessage: PushMessage, action: String?, payload: String?) {
        // GlobalScope ties the coroutine to no caller's lifecycle, so it keeps running after the
        // caller is gone. The handler in its context receives any uncaught exception.
        GlobalScope.launch(PrintStackTraceHandler()) {
            serverApi.handlePushAction(pushMessage, action, payload)
        }
    }

    // Failures of the fire-and-forget status request are only logged.
    class PrintStackTraceHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        /**
         * The stack trace is printed and the exception is swallowed, with no retry or rethrow.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }
}
