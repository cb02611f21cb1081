/*
 * Creates AddressSearchViewModel from the graph's repositories and interactors, a new
 * AddressAnalytics over its tracker, and the screen's bundle; create ignores the requested class.
 */
package com.priravik.priravik.feature.address_search

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.analytics.AddressAnalytics
import app.di.AppGraph

/**
 * Builds the address search's view model over the app's objects; args are the screen's extras
 * (see AddressSearchArguments.buildArguments).
 */
class ViewModelFactory(private val graph: AppGraph, private val args: Bundle) : ViewModelProvider.Factory {

    /**
     * The bundle defaults to the one given to the factory, so module code can build a model for
     * other extras.
     */
    internal fun createViewModel(args: Bundle = this.args) = AddressSearchViewModel(
        graph.authRepository, graph.orderInteractor, graph.tariffsInteractor, graph.addressSearchRepository,
        graph.driverInteractor, graph.settingsInteractor, graph.countryInteractor, graph.remoteConfigManager,
        graph.debugManagerWrapper, graph.newDesignFlag, graph.locationCenter, AddressAnalytics(graph.analyticsTracker), args
    )

    /**
     * Only AddressSearchViewModel is built, so asking for another class fails at the caller, not
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = createViewModel() as T
}
