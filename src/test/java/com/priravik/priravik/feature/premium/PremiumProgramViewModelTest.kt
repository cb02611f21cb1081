/*
 * Drives PremiumProgramViewModel through StandIn's auth and api with a link carrying code=WELCOME.
 * A logged-in user gets the code prefilled and an own FRIEND code to share, and can use WELCOME
 * only once. A guest is sent to login instead.
 */
package com.priravik.priravik.feature.premium

import android.net.Uri
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The promo program: activating a code, the own code to share, the activated promos. */
@RunWith(RobolectricTestRunner::class)
class PremiumProgramViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    /**
     * load takes the promo code from the link's code query parameter.
     */
    private val link = Uri.parse("app://premium?code=WELCOME")

    @Test
    fun `an activated code is listed and cannot be used twice`() {
        app.logIn()
        val vm = PremiumProgramViewModel(app.auth, app.api)
        vm.load(context, link)
        waitUntil("the own code") { vm.sharePromo().value != null }
        assertEquals("WELCOME", vm.promoCode().value)
        assertTrue(vm.sharePromo().value!!.code!!.startsWith("FRIEND"))

        vm.activatePromoCode("WELCOME")
        waitUntil("the promos") { vm.promoList().value != null && vm.loading().value == false }
        assertTrue(vm.activateResult().value!!.success)
        assertEquals("WELCOME", vm.promoList().value!!.single().code)

        // A second activation of the same code fails: success turns false and the server's message
        // is kept.
        vm.activatePromoCode("WELCOME")
        waitUntil("the refusal") { vm.activateResult().value?.success == false }
        assertEquals("This promo code is already used", vm.activateResult().value!!.message)
    }

    @Test
    fun `a guest following a code link is asked to log in`() {
        val vm = PremiumProgramViewModel(app.auth, app.api)
        // No logIn here, so load finds no session: it emits Unit on loginRequest and fetches no
        // share code.
        vm.load(context, link)
        assertFalse(vm.authorized().value!!)
        assertEquals(Unit, vm.loginRequest().value)
        assertNull(vm.sharePromo().value)
    }
}
