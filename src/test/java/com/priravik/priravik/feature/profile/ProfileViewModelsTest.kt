/*
 * Runs ProfileFragmentViewModel and ProfileActivityViewModel against the session and backend
 * account of a freshly logged-in phone. Each profile test builds its view model through
 * profileViewModel, which returns only once the form has loaded. The test then changes data and
 * compares the view model's LiveData with what the backend account holds.
 */
package com.priravik.priravik.feature.profile

import android.os.Bundle
import app.interactor.LogoutInteractor
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.RequiredProfileField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The profile screen's view models through the app's container and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProfileViewModelsTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    private val phone = app.logIn()
    /**
     * A getter, so each read looks the account up anew; after a deletion it reads null.
     */
    private val account get() = StandIn.server.backend.accounts[phone]

    /**
     * Asks for NAME as an extra required field and returns only once the form fields are loaded
     * and loading has stopped.
     */
    private fun profileViewModel() = ProfileFragmentViewModel(app.auth, app.graph.profileInteractor, app.graph.phoneScreenProvider, app.graph.memoryCache).apply {
        initFromArguments(Bundle().apply {
            putParcelableArrayList("extraFields", arrayListOf(RequiredProfileField(RequiredProfileField.Type.NAME)))
        })
        waitUntil("the profile") { formFields.value != null && loading.value == false }
    }

    @Test
    fun `edits are saved on the server and shown again`() {
        val vm = profileViewModel()
        // The arguments are name, surname and patronymic, in that order; the form's first field
        // then holds the surname.
        vm.onFormFieldsChanged("Anna", "Smith", "Lee")
        waitUntil("the save") { vm.saveResult.value != null && vm.loading.value == false }
        assertEquals(listOf("Anna", "Smith", "Lee"), listOf(account!!.name, account!!.surname, account!!.patronymic))
        assertEquals("Smith", vm.formFields.value!!.first.value)

        vm.onBirthChanged("1990-05-17")
        waitUntil("the birth date") { vm.birth.value == "1990-05-17" }
        // The birth date is stored exactly as given, in the account's profile map under birth.
        assertEquals("1990-05-17", account!!.profile["birth"])
    }

    @Test
    fun `the profile is deleted only with the code sent`() {
        val vm = profileViewModel()
        vm.requestDeleteProfile()
        waitUntil("the delete step") { vm.errorMessage.value != null }
        // The first delete step sets errorMessage to the key neutralBalance, not to readable text.
        assertEquals("neutralBalance", vm.errorMessage.value)

        val sent = account!!.deleteCode!!
        // Each digit is raised by one modulo 10, so 0479 becomes 1580 and every digit differs from
        // the sent code.
        vm.confirmDeleteProfile(sent.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        waitUntil("the refusal") { vm.exception.value != null }
        assertTrue(vm.exception.value is DeleteProfileException)

        // Only the code actually sent removes the account.
        vm.confirmDeleteProfile(sent)
        waitUntil("the deletion") { vm.successMessage.value != null }
        assertNull(account)
    }

    @Test
    fun `logout ends the session and asks for authorization`() {
        // LogoutInteractorImpl is not in the build yet: its first step (the session reset) stands here.
        val vm = ProfileActivityViewModel(app.auth, object : LogoutInteractor {
            override suspend fun logout() = app.auth.resetSession(true, true)
        })
        // requestLogin just emits a one-off Unit; it does not log out.
        vm.requestLogin()
        assertEquals(Unit, vm.logoutRequestsLiveData.value)

        vm.logout()
        // logout runs the interactor's session reset, after which the activity view model asks for
        // authorization and no session is left.
        waitUntil("the logout") { vm.authRequiredLiveData.value != null }
        assertEquals(true, vm.authRequiredLiveData.value)
        assertFalse(app.auth.isLoggedIn())
    }
}
