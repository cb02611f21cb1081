package com.priravik.priravik.feature.order

import kotlinx.coroutines.flow.FlowCollector
import app.model.OrderDeeplink

internal class InitFlowErrorHandler {
    /**
     * Nothing is emitted or rethrown, so downstream sees no error.
     */
    suspend operator fun invoke(collector: FlowCollector<OrderDeeplink>, e: Throwable) {
        // Errors of the flow are ignored.
    }
}
