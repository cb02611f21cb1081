/*
 * Resumes a waiting token request with a failure that carries the task's own exception when the
 * token task fails.
 */
package com.priravik.push.google

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class TokenFailureListener(private val continuation: Continuation<Result<String>>) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        continuation.resume(Result.failure(exception))
    }
}
