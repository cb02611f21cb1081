package com.priravik.priravik

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.profile.RequiredProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The login's details as a new rider meets them from the start: a new code, the country, its mistakes, required fields. */
@RunWith(RobolectricTestRunner::class)
class LoginDetailsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7908" + (1_000_000..9_999_999).random()

    /** The launcher to the phone step (its country field shown). */
    private fun phoneStep() = AppHost(app).apply {
        launch()
        repeat(3) { step("back") }
        step("wait:tv_country")
    }

    /** From the phone step to the code step for the rider's number; then the code, the required name and the main screen. */
    private fun AppHost.codeStep() = apply {
        waitUntil("the phone step") {
            step("type:et_phone=+$phone")
            find("btn_next").isShown
        }
        listOf("tap:btn_next", "wait:pv_code").forEach(::step)
    }

    private fun AppHost.logIn() {
        listOf("type:pv_code={code}", "wait:Your name", "tap:Your name", "type:First name=Ann", "tap:OK", "tap:bContinue").forEach(::step)
        waitUntil("the main screen") { current.javaClass.simpleName == "MainActivityV2" }
        // the main screen's first loads come in while the test runs, not in the next one's setup
        step("wait:1000")
    }

    /** The list in the newest window the app shows (a popup over the screen). */
    private fun popupList(): AdapterView<*> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        fun lists(v: View): List<View> = (if (v is AdapterView<*>) listOf(v) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        return lists(windows.last() as View).first() as AdapterView<*>
    }

    @Test
    fun `after the timer the rider asks for a new code and logs in with it`() {
        val host = phoneStep().codeStep()
        val first = StandIn.server.backend.codes.getValue(phone)
        // the resend timer runs out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        listOf("wait:b_resend", "tap:b_resend").forEach(host::step)
        // the resend offers the code types in a list over the screen: the rider picks a call
        val list = popupList()
        val position = (0 until list.count).first { list.adapter.getItem(it) == "Phone call" }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.getItemIdAtPosition(position))
        host.step("wait:500")
        host.waitUntil("the new code") { StandIn.server.backend.codes.getValue(phone) !== first }
        host.logIn()
        assertEquals("Ann", StandIn.server.backend.accounts.getValue(phone).name)
    }

    @Test
    fun `a wrong code and an empty required name are refused with their messages, then the rider logs in`() {
        val host = phoneStep().codeStep()
        val sent = StandIn.server.backend.codes.getValue(phone).code
        host.step("type:pv_code=" + sent.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        host.waitUntil("the wrong code refused") { ShadowToast.getTextOfLatestToast() == "Wrong code" }
        listOf("type:pv_code=$sent", "wait:Your name", "tap:bContinue", "wait:The field is empty").forEach(host::step)
        listOf("tap:Your name", "type:First name=Ann", "tap:OK", "tap:bContinue").forEach(host::step)
        host.waitUntil("the main screen") { host.current.javaClass.simpleName == "MainActivityV2" }
        host.step("wait:1000")
        assertEquals("Ann", StandIn.server.backend.accounts.getValue(phone).name)
    }

    @Test
    fun `when the server asks the rider for an e-mail everywhere, the required profile screen takes it`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        StandIn.server.backend.accounts.getValue(phone).requiredEverywhere += "EMAIL"
        // the next hello: the rider picks another region in the settings, and the app authorizes again with it
        listOf("tap:navigation_menu", "wait:Settings", "tap:Settings", "wait:region_panel", "tap:region_panel", "wait:Southbay", "tap:Southbay")
            .forEach(host::step)
        host.waitUntil("the required profile") { host.current is RequiredProfileActivity }
        listOf("wait:Your e-mail", "tap:Your e-mail", "type:E-mail=ann@example.com", "tap:OK", "tap:bContinue").forEach(host::step)
        host.waitUntil("the e-mail saved") { StandIn.server.backend.accounts.getValue(phone).email == "ann@example.com" }
        host.waitUntil("the screen closed") { host.current !is RequiredProfileActivity }
    }

    @Test
    fun `the rider picks the country on the phone step and logs in with it`() {
        val host = phoneStep()
        listOf("tap:tv_country", "wait:Eastland", "tap:Eastland").forEach(host::step)
        host.waitUntil("the chosen country") { (host.find("tv_country") as TextView).text.toString() == "Eastland" }
        host.codeStep().logIn()
        assertEquals("Ann", StandIn.server.backend.accounts.getValue(phone).name)
    }

    @Test
    fun `once the server has ended the session, the login opens again and the rider logs in with a promo code`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        listOf("tap:navigation_menu", "wait:Settings", "tap:Settings", "wait:region_panel").forEach(host::step)
        // the rider's session ends on the server (logged in elsewhere): the next hello, for the region picked, is refused
        StandIn.server.backend.accounts.getValue(phone).authKey = null
        listOf("tap:region_panel", "wait:Southbay", "tap:Southbay").forEach(host::step)
        host.waitUntil("the login with the promo field") { host.current is LoginActivity && host.find("til_promo_code").isShown }
        host.step("type:et_promo_code=WELCOME")
        host.codeStep()
        host.step("type:pv_code={code}")
        host.waitUntil("the promo code activated") { "WELCOME" in StandIn.server.backend.accounts.getValue(phone).usedPromoCodes }
    }
}
