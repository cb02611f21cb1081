package com.priravik.priravik.feature.core

/** The debug log of the analytics events, kept for the debug screen. */
object DebugLog {
    @Volatile
    var text: String = ""
        private set

    fun write(text: String) {
        this.text = text
    }
}
