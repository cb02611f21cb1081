/*
 * Redraws the route of the view model's current order, and does nothing while no order value is
 * set.
 */
package com.priravik.priravik.feature.map

private class ApplyCurrentOrderAction(
    private val fragment: OrderMapFragment
) : () -> Unit {
    override fun invoke() {
        fragment.orderViewModel.orderInfoLiveData.value?.let {
            fragment.applyRoute(it)
        }
    }
}
