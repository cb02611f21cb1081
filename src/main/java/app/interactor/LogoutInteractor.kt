/*
 * Declares a single suspending operation that ends the user's session.
 */
package app.interactor

interface LogoutInteractor {
    suspend fun logout()
}
