/*
 * Wraps a deeplink flow so collectors skip deeplinks whose isDone is true, checking each one
 * through FilteredCollector.
 */
package com.priravik.priravik.feature.order

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.model.OrderDeeplink

class FilteredFlow(private val flow: Flow<OrderDeeplink>) : Flow<OrderDeeplink> {
    override suspend fun collect(collector: FlowCollector<OrderDeeplink>) {
        flow.collect(FilteredCollector(collector))
    }
}
