package com.priravik.tools

import android.os.Handler
import android.os.Looper

/** Runs code on the main thread, now or after a delay. */
object HandlerExtension {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun post(action: () -> Unit) {
        handler.post(action)
    }

    @JvmStatic
    fun postDelayed(action: () -> Unit, delayMillis: Long) {
        handler.postDelayed(action, delayMillis)
    }
}
