/*
 * Handles a tap on the payment methods row. It first cancels the order, then opens the payment
 * methods panel or shows a snackbar whose action leads to login. The panel opens only when the row
 * is enabled and the progress value is true.
 */
package com.priravik.priravik.feature.order_service

import android.view.View
import com.priravik.base.R
import com.priravik.priravik.feature.login.LoginActivity
import app.extensions.isTrue

private class PaymentMethodsClickCoroutine(private val fragment: OrderServiceFragment) {
    suspend operator fun invoke() {
        // This call runs before the enabled check, so the order is cancelled even when the row is
        // disabled and nothing else happens.
        fragment.listener.onCancelOrder()
        if (!fragment.binding.content.paymentMethods.isEnabled) {
            return
        }
        if (isTrue(fragment.viewModel.progressLiveData.value)) {
            fragment.viewModel.openRouteScreen(PaymentMethodSelectionListener(fragment)).show(fragment.childFragmentManager, "payment_methods")
        } else {
            fragment.showSnack(fragment.getString(R.string.need_auth), fragment.getString(R.string.open_update_link)) { v: View -> openLoginScreen(fragment, v) }
        }
    }

    private fun openLoginScreen(fragment: OrderServiceFragment, v: View) {
        // The snackbar action can fire after the fragment is gone, so isAlive guards both calls. A
        // null loginLauncher skips the launch.
        if (fragment.isAlive) {
            fragment.listener.showMap()
            fragment.loginLauncher?.launch(LoginActivity.createIntent(fragment.requireActivity()))
        }
    }
}
