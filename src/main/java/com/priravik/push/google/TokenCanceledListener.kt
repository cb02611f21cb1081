/*
 * Resumes a waiting token request with a failure when the token task is cancelled, so the caller
 * does not hang.
 */
package com.priravik.push.google

import com.google.android.gms.tasks.OnCanceledListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class TokenCanceledListener(private val continuation: Continuation<Result<String>>) :
    OnCanceledListener {
    override fun onCanceled() {
        continuation.resume(Result.failure(Exception("cancelled")))
    }
}
