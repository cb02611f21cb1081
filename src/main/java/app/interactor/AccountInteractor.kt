/*
 * Declares suspending account lookup by id and a string-keyed action call.
 */
package app.interactor

import app.model.EmptyResponse

interface AccountInteractor {
    suspend fun getAccount(accountId: Int): EmptyResponse?
    suspend fun performAction(action: String): String?
}
