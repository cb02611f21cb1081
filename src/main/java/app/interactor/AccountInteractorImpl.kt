package app.interactor

import app.model.EmptyResponse
import com.priravik.priravik.api.PriravikApi

/** The payment account's web page (a new card binding) and the actions that page sends back. */
class AccountInteractorImpl(private val serverApi: PriravikApi) : AccountInteractor {

    override suspend fun getAccount(accountId: Int): EmptyResponse? = serverApi.getCardBinding(accountId, 0L)

    override suspend fun performAction(action: String): String? = serverApi.runAction(action)
}
