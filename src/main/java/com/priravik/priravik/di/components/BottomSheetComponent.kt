package com.priravik.priravik.di.components

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di.AppGraph
import app.di.viewModelFactories
import app.di3.AnalyticsModule
import app.payments.panel.PaymentMethodsPanel
import com.priravik.priravik.di.modules.BottomSheetModule
import com.priravik.priravik.ui.fragments.BaseBottomSheetDialogFragment

/** A bottom sheet's component, made per sheet over the app's container. */
class BottomSheetComponent(val graph: AppGraph, val module: BottomSheetModule) {

    /** The sheet's ViewModels, made as the screens' Hilt factory makes them. */
    val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            viewModelFactories(graph).getValue(modelClass.name)(SavedStateHandle()) as T
    }

    /** Fills the sheet's injected fields. */
    fun inject(fragment: BaseBottomSheetDialogFragment) {
        if (fragment is PaymentMethodsPanel) fragment.paymentsAnalytics = AnalyticsModule.provideAuthAnalytics(graph.analyticsTracker)
    }
}

fun AppGraph.bottomSheetComponent(module: BottomSheetModule) = BottomSheetComponent(this, module)
