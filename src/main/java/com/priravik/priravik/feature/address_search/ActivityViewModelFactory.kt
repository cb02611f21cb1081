/*
 * Returns the view model built by the activity's own factory from the launching intent's extras,
 * or from an empty Bundle when there are none; modelClass is ignored, hence the unchecked cast.
 */
package com.priravik.priravik.feature.address_search

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactory(private val activity: AddressSearchActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return activity.viewModelFactory().createViewModel(activity.intent?.extras ?: Bundle()) as T
    }
}
