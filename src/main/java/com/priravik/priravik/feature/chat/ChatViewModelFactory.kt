/*
 * Passes creation to the activity's viewModelFactory with the activity's intent and casts the
 * result to the requested type.
 */
package com.priravik.priravik.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChatViewModelFactory(
    private val activity: ChatActivity
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        activity.viewModelFactory.createViewModel(activity.intent) as T
}
