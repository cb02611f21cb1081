/*
 * Checks ReplenishAccountViewModel and PaymentHistoryViewModel against StandIn's server for a
 * logged-in phone. A valid sum raises the backend's balance for that phone and shows up as exactly
 * one history movement. A sum that cannot be parsed leaves both the balance and the response
 * untouched.
 */
package com.priravik.priravik.feature.payments

import android.os.Bundle
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.payments.account.history.PaymentHistoryViewModel
import com.priravik.priravik.feature.payments.account.replenish.ReplenishAccountViewModel
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.PaymentMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The payment account: top-up by a sum and the movements it leaves. */
@RunWith(RobolectricTestRunner::class)
class AccountViewModelsTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    /**
     * logIn returns the phone, which keys the backend's account.
     */
    private val phone = app.logIn()

    @Test
    fun `a top-up credits the account once and shows in the history`() {
        val vm = ReplenishAccountViewModel(app.graph.paymentsInteractor)
        vm.init()
        waitUntil("the top-up info") { vm.replenishmentInfo.value != null }
        assertEquals(500.0, vm.replenishmentInfo.value!!.defaultAmount)

        // The sum goes in as text; the balance moves from 0 to exactly 250 (delta 0.0), not to the
        // 500 default and not twice.
        vm.acquiringAddPay("250")
        waitUntil("the top-up") { vm.response.value != null && vm.loading.value == false }
        assertEquals(250.0, StandIn.server.backend.accounts.getValue(phone).balance, 0.0)

        val history = PaymentHistoryViewModel(app.graph.paymentsInteractor)
        // The history takes its payment method from the bundle key payment_method.
        history.init(Bundle().apply { putParcelable("payment_method", PaymentMethod(id = 1)) })
        waitUntil("the history") { history.loading.value == false }
        assertEquals(1, history.accountMovements.value!!.size)
    }

    @Test
    fun `a sum that is not an amount is refused and loading stops`() {
        val vm = ReplenishAccountViewModel(app.graph.paymentsInteractor)
        // No init is needed for the refusal: abc is not a number, so loading ends with no response
        // and the balance stays 0.
        vm.acquiringAddPay("abc")
        waitUntil("the refusal") { vm.loading.value == false }
        assertNull(vm.response.value)
        assertEquals(0.0, StandIn.server.backend.accounts.getValue(phone).balance, 0.0)
    }
}
