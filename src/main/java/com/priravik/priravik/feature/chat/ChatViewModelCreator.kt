package com.priravik.priravik.feature.chat

import android.content.Intent
import app.di.AppGraph

/** Builds the chat's ViewModel for the intent the chat was opened with, from the app's objects. */
class ChatViewModelCreator(private val graph: AppGraph) {

    fun createViewModel(intent: Intent): ChatViewModel = ChatViewModel(
        graph.authRepository, graph.memoryCache, graph.chatInteractor, graph.tripsInteractor,
        graph.pictureCache, graph.chatAnalytics, intent
    )
}
