/*
 * Provides a stateless function object whose every call returns true.
 */
package com.priravik.priravik.feature.order

private object AlwaysTrue : () -> Boolean {
    override fun invoke() = true
}
