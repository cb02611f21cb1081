/*
 * Walks the login flow through its view models, the graph and StandIn. `phoneStep` loads
 * countries, checks that a short number keeps Next disabled and submits the full one. `codeStep`
 * rebuilds the code screen's view model from the phone step's answer through restoreState. The
 * tests then cover a wrong code, a resent code, a refused number, filling in a required name, and
 * profile recovery. Every wait goes through the LiveData `await`, which idles the main looper.
 */
package com.priravik.priravik.feature.login

import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LiveData
import app.interactor.LogoutInteractor
import app.login.LoginToCodeDataset
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.profile.required.RequiredProfileViewModel
import com.priravik.priravik.struct.RequiredProfileField
import kotlinx.coroutines.runBlocking
import model.ProfileNavigationEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The login steps (phone, code, required profile) through their view models, the container and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph
    /**
     * A random seven-digit suffix, so each test instance registers a number not used before.
     */
    private val phone = "7903" + (1_000_000..9_999_999).random()

    /** Runs the main looper until the value passes [until] (10 s at most). */
    private fun <T> LiveData<T>.await(until: (T?) -> Boolean = { it != null }): T? {
        val end = System.currentTimeMillis() + 10_000
        while (!until(value) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return value
    }

    /**
     * Map.getValue throws if no code was sent for this phone.
     */
    private fun sentCode() = StandIn.server.backend.codes.getValue(phone).code

    /**
     * Each digit goes up by one, with 9 wrapping to 0, so "1934" becomes "2045". The result never
     * matches `code` in any position.
     */
    private fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    /** The phone step: countries, then a code for the number. */
    private fun phoneStep(): LoginToCodeDataset {
        val phoneStep = graph.loginViewModelFactory.create(Bundle())
        runBlocking { phoneStep.loadCountries(context) }
        assertNotNull(phoneStep.country.value)
        // With its last two digits dropped the number is too short, so Next stays disabled.
        phoneStep.checkPhone(context, phone.dropLast(2))
        assertFalse(phoneStep.nextEnabled.value!!)
        phoneStep.checkPhone(context, "+$phone")
        assertTrue(phoneStep.nextEnabled.value!!)
        phoneStep.submitPhone(context, "+$phone", null)
        // loginData is only posted after the server answers, hence the wait.
        return phoneStep.loginData.await()!!
    }

    /** The code step as LoginCodeFragment starts it, from the phone step's answer. */
    private fun codeStep(data: LoginToCodeDataset) = LoginCodeViewModel(
        graph.networkManager, graph.authRepository,
        object : LogoutInteractor { override suspend fun logout() = graph.authRepository.resetSession(true, true) },
        graph.profileInteractor, graph.loginCodeAnalytics
    ).apply {
        restoreState(context, Bundle().apply {
            putParcelable("extraUser", data.user)
            putString("extraPhone", data.phone)
            putParcelable("extraSendCodeType", data.sendCodeType)
            // The phone step must have returned the list of code types, or `!!` fails here.
            putParcelableArrayList("extraSendCodeTypes", ArrayList(data.sendCodeTypes!!))
            putParcelable("extraCodeResponse", data.codeResponse)
        })
    }

    @Test
    fun `a wrong code is refused and the sent one logs in`() {
        val data = phoneStep()
        assertEquals(4, data.codeResponse!!.codeLength)
        val codeStep = codeStep(data)
        // The resend timer starts at 60 as soon as the state is restored.
        assertEquals(60, codeStep.resendTimerLiveData.value)

        // The refused code must leave the session logged out, checked two lines below.
        codeStep.checkCode(context, wrong(sentCode()))
        assertEquals("Wrong code", codeStep.programErrorLiveData.await())
        assertFalse(graph.authRepository.isLoggedIn())

        codeStep.checkCode(context, sentCode())
        // The logged-in user carries the number without the "+".
        assertEquals(phone, codeStep.userLoggedInLiveData.await()!!.phone)
        assertTrue(graph.authRepository.isLoggedIn())
    }

    @Test
    fun `a resent code replaces the first one`() {
        val data = phoneStep()
        val codeStep = codeStep(data)
        val first = sentCode()
        codeStep.resendButtonClick(context, data.sendCodeType)
        // Waits until a loading state exists and has finished, so the second code has been
        // recorded.
        codeStep.loadingStateLiveData.await { it != null && !it.isLoading }
        val second = sentCode()

        // The server may send the same code again. The first code is only expected to fail when it
        // differs from the second.
        if (first != second) {
            codeStep.checkCode(context, first)
            assertEquals("Wrong code", codeStep.programErrorLiveData.await())
        }
        codeStep.checkCode(context, second)
        assertNotNull(codeStep.userLoggedInLiveData.await())
    }

    @Test
    fun `a refused number stays on the phone step`() {
        val phoneStep = graph.loginViewModelFactory.create(Bundle())
        phoneStep.submitPhone(context, "+7900", null)
        // "+7900" is refused by the server, and loginData stays null, so the flow never reaches
        // the code step.
        assertEquals("Check the phone number", phoneStep.phoneError.await())
        assertEquals(null, phoneStep.loginData.value)
    }

    @Test
    fun `a new user fills the required name before going on`() {
        val codeStep = codeStep(phoneStep())
        codeStep.checkCode(context, sentCode())
        codeStep.userLoggedInLiveData.await()
        // The auth job is joined before navigateAfterLogin runs.
        runBlocking { graph.authRepository.auth(null, "manual")!!.join() }

        codeStep.navigateAfterLogin()
        val fields = codeStep.requiredFieldsLiveData.await()!!
        // A new account has exactly one required field, the name.
        assertEquals(RequiredProfileField.Type.NAME, fields.single().type)

        val required = RequiredProfileViewModel(Bundle().apply { putParcelableArrayList("EXTRA_FIELDS", ArrayList(fields)) }, graph.profileInteractor)
        // A strict field left empty is marked and nothing is sent.
        required.submit(context)
        // Waits until the field's error is filled in. `single()` also checks that no field was
        // added.
        assertTrue(required.fields.await { it?.single()?.error?.isNotEmpty() == true }!!.single().error.isNotEmpty())
        required.skip()
        // skip emits no navigation while the strict field is still invalid.
        assertEquals(null, required.navigationEvents.value)

        required.updateField(RequiredProfileField.Type.NAME, "Ann")
        required.submit(context)
        assertEquals(ProfileNavigationEvent.Done, required.navigationEvents.await())
        // The name reached the server's account record.
        assertEquals("Ann", StandIn.server.backend.accounts.getValue(phone).name)
    }

    @Test
    fun `a deleted profile is restored after the code, and only a deleted one`() {
        val codeStep = codeStep(phoneStep())
        codeStep.checkCode(context, sentCode())
        codeStep.userLoggedInLiveData.await()
        runBlocking { graph.authRepository.auth(null, "manual")!!.join() }

        codeStep.recoverProfile(context)
        // The profile is not deleted, so recovery reports the generic program error.
        assertEquals(context.getString(R.string.ProgramErrorMsg), codeStep.programErrorLiveData.await())

        val account = StandIn.server.backend.accounts.getValue(phone)
        // Marks the server account as deleted directly before the second attempt.
        account.deleted = true
        val restored = context.getString(R.string.RecoverProfileSuccess)
        codeStep.recoverProfile(context)
        // Waits for the exact success text, because the LiveData still holds the earlier error and
        // a plain non-null check would return at once.
        assertEquals(restored, codeStep.programErrorLiveData.await { it == restored })
        assertFalse(account.deleted)
    }
}
