/*
 * Checks the wallet's view models against StandIn, with the rider already logged in when the class
 * is built. CreateKasproPersonalInfoViewModel validates the names and causes the server to record
 * a wallet code. Its result feeds CreateKasproConfirmCodeViewModel, which refuses a wrong code,
 * creates the wallet for the right one and stores the account. A separate test lists the top-up
 * methods.
 */
package com.priravik.priravik.feature.kaspro

import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.kaspro.KasproAccountType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The wallet: creating it with the code sent, and its top-up methods. */
@RunWith(RobolectricTestRunner::class)
class WalletViewModelsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    /**
     * logIn runs at construction, so each test starts signed in, and `phone` keys the server's
     * account map.
     */
    private val phone = app.logIn()

    @Test
    fun `the wallet is created once the code sent is confirmed`() {
        val info = CreateKasproPersonalInfoViewModel(app.api, app.auth, app.graph.phoneScreenProvider)
        info.start(context)
        info.register(context, " ", "", false)
        // A blank name and an empty surname both set their error flags.
        assertEquals(true to true, info.nameError.value to info.surnameError.value)
        info.register(context, "Budi", "Santoso", false)
        waitUntil("the code") { info.result.value != null }
        // The first part of the result is not used; name and surname are passed on to the confirm
        // step.
        val (_, name, surname) = info.result.value!!
        // The code the server recorded for this account; `!!` fails the test if none was sent.
        val sent = StandIn.server.backend.accounts.getValue(phone).walletCode!!

        val vm = CreateKasproConfirmCodeViewModel(app.api, app.graph.onboardingInteractor, app.graph.kasproAccountStore, app.auth, app.graph.phoneScreenProvider)
        vm.init(context, name, surname, null)
        waitUntil("the start") { vm.loading.value == false }

        // Shifts each digit up by one, wrapping 9 to 0, so "4093" becomes "5104". The guess
        // differs from the sent code in every position.
        vm.checkCode(context, sent.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        waitUntil("the refusal") { vm.error.value != null }
        assertEquals("Wrong code", vm.error.value)

        vm.checkCode(context, sent)
        waitUntil("the wallet") { vm.result.value != null }
        assertTrue(vm.result.value!!.first)
        // The first value emitted by the account store shows the newly created wallet as a Basic
        // account.
        assertEquals(KasproAccountType.Basic, runBlocking { app.graph.kasproAccountStore.get().first() }!!.accountType)
    }

    @Test
    fun `the top-up methods are listed`() {
        val vm = KasproWalletTopUpViewModel(app.graph.kasproInteractor)
        vm.init()
        waitUntil("the methods") { vm.loading.value == false }
        // init loads the methods; the order given by kasproInteractor is asserted as well as the
        // names.
        assertEquals(listOf("Bank transfer", "ATM"), vm.methods.value!!.map { it.name })
    }
}
