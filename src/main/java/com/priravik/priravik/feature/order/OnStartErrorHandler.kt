package com.priravik.priravik.feature.order

import app.interactor.RoutePointState
import kotlinx.coroutines.flow.FlowCollector

internal class OnStartErrorHandler {
    /**
     * Swallows the throwable without emitting any RoutePointState.
     */
    suspend operator fun invoke(collector: FlowCollector<RoutePointState>, e: Throwable) {
        // Errors of the flow are ignored.
    }
}
