/*
 * Resumes a waiting token request with the delivered token, wrapped as a successful Result.
 */
package com.priravik.push.google

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class TokenResultCallback(private val continuation: Continuation<Result<String>>) : (String) -> Unit {
    override fun invoke(token: String) {
        continuation.resume(Result.success(token))
    }
}
