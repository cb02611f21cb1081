package com.priravik.priravik.feature.order

import com.priravik.priravik.struct.Order
import kotlinx.coroutines.flow.FlowCollector

internal class InitErrorHandler {
    /**
     * Emits nothing to the collector and does not rethrow.
     */
    suspend operator fun invoke(collector: FlowCollector<Order>, e: Throwable) {
        // Errors of the flow are ignored.
    }
}
