/*
 * Adapts handleAddressesError on AddressSearchActivity into a (Throwable) -> Unit callback so it
 * can be passed as an error handler.
 */
package com.priravik.priravik.feature.address_search

internal class AddressErrorReference(private val receiver: AddressSearchActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        onAddressesError(error)
    }

    fun onAddressesError(e: Throwable) {
        receiver.handleAddressesError(e)
    }
}
