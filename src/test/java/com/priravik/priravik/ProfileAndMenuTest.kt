package com.priravik.priravik

import android.app.DatePickerDialog
import android.widget.EditText
import android.widget.TextView
import app.di.BaseApplication
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The menu tab and the profile opened from its header, as a new rider finds them from the start. */
@RunWith(RobolectricTestRunner::class)
class ProfileAndMenuTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * Each instance gets a new random number, so each test works on an account that does not exist
     * yet.
     */
    private val phone = "7906" + (1_000_000..9_999_999).random()

    /** Logs in as a new rider and opens the menu tab, whose header names the rider. */
    private fun openMenu(host: AppHost) = with(host) {
        startAsNewRider(phone)
        step("tap:navigation_menu")
        // The header is checked after trimming, so surrounding whitespace in the subtitle does not
        // matter.
        waitUntil("the rider's name") { (find("subtitle") as TextView).text.trim() == "Ann" }
    }

    /** The one field of the open input sheet. */
    private fun sheetField(host: AppHost) = host.roots().first().getFocusables(0).filterIsInstance<EditText>().single()

    @Test
    fun `the menu names the rider and shows the login's links and the call centre, which it dials`() {
        val host = AppHost(app)
        openMenu(host)
        host.step("wait:Offers")
        // The view is clicked directly rather than through a step string. The dial intent it
        // starts is checked next.
        host.find("call_center").performClick()
        // Robolectric records the activity intents the app starts, and the call centre must launch
        // one with this tel: URI.
        assertEquals("tel:+70000000000", shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun `the rider changes the first name and the e-mail in the profile, a bad e-mail is refused`() {
        val host = AppHost(app)
        openMenu(host)
        listOf("tap:header", "wait:name_container", "tap:name_container", "wait:etName", "type:etName=Maria", "tap:btnAction").forEach(host::step)
        host.waitUntil("the name saved") { StandIn.server.backend.accounts.getValue(phone).name == "Maria" }
        listOf("wait:Maria", "tap:email_container", "wait:Add email").forEach(host::step)
        sheetField(host).setText("maria@")
        host.step("tap:OK")
        // The refused address shows an error message instead of closing the sheet.
        host.step("wait:Enter a valid e-mail address")
        // After the refusal, the backend e-mail is still the empty string it started as.
        assertEquals("", StandIn.server.backend.accounts.getValue(phone).email)
        sheetField(host).setText("maria@example.com")
        host.step("tap:OK")
        host.waitUntil("the e-mail saved") { StandIn.server.backend.accounts.getValue(phone).email == "maria@example.com" }
        host.step("wait:maria@example.com")
    }

    @Test
    fun `the rider sets the gender and the birthday in the profile`() {
        val host = AppHost(app)
        openMenu(host)
        listOf("tap:header", "wait:gender_container", "tap:gender_container", "wait:Female", "tap:Female").forEach(host::step)
        val account = StandIn.server.backend.accounts.getValue(phone)
        // Picking Female stores the gender as "1" in the account's profile map.
        host.waitUntil("the gender saved") { account.profile["gender"] == "1" }
        listOf("wait:Female", "tap:birthday_container").forEach(host::step)
        host.waitUntil("the date picker") { ShadowDialog.getLatestDialog() is DatePickerDialog }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(1990, 4, 17)
        // DatePicker months are zero-based, so updateDate(1990, 4, 17) picks 17 May 1990. The
        // profile then stores it as 17.05.1990.
        host.step("tap:OK")
        host.waitUntil("the birthday saved") { account.profile["birth"] == "17.05.1990" }
        host.step("wait:17.05.1990")
    }

    @Test
    fun `the rider deletes the profile with the code sent, a wrong code is refused, and the app goes back to the login`() {
        val host = AppHost(app)
        openMenu(host)
        val backend = StandIn.server.backend
        host.step("tap:header")
        // This local helper is called twice, because a wrong code sends the rider back to ask
        // again.
        fun askToDelete() = listOf("wait:delete_button", "tap:delete_button", "wait:Yes", "tap:Yes", "wait:otpView").forEach(host::step)
        askToDelete()
        val sent = backend.accounts.getValue(phone).deleteCode!!
        // Each digit is raised by one, modulo 10, so the typed code differs from the sent one at
        // every position. For example, "1239" becomes "2340".
        listOf("type:otpView=" + sent.map { '0' + (it - '0' + 1) % 10 }.joinToString(""), "tap:Send", "wait:Wrong code").forEach(host::step)
        askToDelete()
        // The code is read from the account again, because the second request may have issued a
        // new one.
        listOf("type:otpView=" + backend.accounts.getValue(phone).deleteCode, "tap:Send", "wait:Your profile is deleted", "tap:Got it").forEach(host::step)
        host.waitUntil("the phone step") { host.current is LoginActivity && host.find("et_phone").isShown }
        // Deleting the profile removes the account entry from the backend entirely.
        assertFalse(backend.accounts.containsKey(phone))
    }

    @Test
    fun `the rider logs out from the profile and the login asks for the phone again`() {
        val host = AppHost(app)
        openMenu(host)
        listOf("tap:header", "wait:close_button", "tap:close_button").forEach(host::step)
        host.waitUntil("the phone step") { host.current is LoginActivity && host.find("et_phone").isShown }
        // Besides returning to the phone step, the app's auth repository must no longer report a
        // login.
        assertFalse((app as BaseApplication).graph.authRepository.isLoggedIn())
    }
}
