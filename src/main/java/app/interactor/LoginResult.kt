/*
 * Sealed login outcome: Success wraps an optional response, Empty carries nothing, and Failure
 * holds an optional error.
 */
package app.interactor

import com.priravik.priravik.struct.LoginResponse as AuthResult

sealed class LoginResult {
    class Success(private val login: AuthResult?) : LoginResult()
    object Empty : LoginResult()
    class Failure(val error: Throwable?) : LoginResult()

}
