/*
 * Gives presenters a liveness check, host context and coroutine scope for views.
 */
package com.priravik.priravik.feature.core

import android.content.Context
import kotlinx.coroutines.CoroutineScope

interface BaseViewContract: FailureView, CoroutineScope {

    val isAlive: Boolean

    val hostContext: Context?
}
