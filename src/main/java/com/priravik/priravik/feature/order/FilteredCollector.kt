/*
 * Forwards values to the wrapped collector unless their isDone is true; null values also pass.
 */
package com.priravik.priravik.feature.order

import kotlinx.coroutines.flow.FlowCollector
import app.model.OrderDeeplink

class FilteredCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if ((value as OrderDeeplink?)?.isDone != true) {
            collector.emit(value)
        }
    }
}
