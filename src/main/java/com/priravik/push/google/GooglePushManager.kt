/*
 * Fetches the Firebase Messaging token as a Result, suspending until the token task is cancelled,
 * fails or succeeds. A separate listener class for each outcome resumes the coroutine with success
 * or failure.
 */
package com.priravik.push.google

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import events.AsyncStringProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.ContextUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GooglePushManager(private val context: Context) : AsyncStringProvider {

    override suspend fun getToken(): Result<String> {
        return withContext(Dispatchers.IO) {
            when {
                // Without Play Services, it returns a failure without touching Firebase.
                !isAvailable() -> Result.failure(Exception("google services unavailable"))
                else -> suspendCoroutine { cont ->
                    try {
                        FirebaseMessaging.getInstance().token
                            .addOnCanceledListener(TokenCanceledListener(cont))
                            .addOnFailureListener(TokenFailureListener(cont))
                            .addOnSuccessListener(FunctionListener(TokenResultCallback(cont)))
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        cont.resume(Result.failure(e))
                    }
                }
            }

        }
    }

    suspend fun isAvailable() = ContextUtils.isPlayServicesAvailable(context)
}
