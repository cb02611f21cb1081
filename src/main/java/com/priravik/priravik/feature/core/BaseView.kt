package com.priravik.priravik.feature.core

import kotlinx.coroutines.CoroutineScope

/** A view of the older screens (bottom sheets): a coroutine scope that is told of errors. */
interface BaseView : CoroutineScope {
    /** Whether the view can still be updated (attached, not being removed). */
    fun isValidView(): Boolean

    fun onError(e: Exception?)
}
