package com.priravik.priravik.api

import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.User
import io.ktor.client.plugins.ResponseException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Login against the stand-in server through AuthRepository and the real client. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    private val phone = "7900" + (1_000_000..9_999_999).random()

    /** Sends a code to the phone; returns the user that carries the code's token. */
    private fun requestCode(): User = runBlocking {
        // The SMS type must be among those the server offers before a code is requested with it.
        val types = app.auth.getSendCodeTypes(app.auth.getCurrentUser())
        assertTrue(types!!.types!!.any { it.codeType == SendCodeType.CodeType.Sms })
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        // The server replies with status "0" and a code length of 4 for a successful send.
        assertEquals("0", code.status)
        assertEquals(4, code.codeLength)
        app.auth.getCurrentUser().also {
            it.phone = phone
            it.setCode(code.token)
        }
    }

    /**
     * getValue throws when no code was requested for this phone, so requestCode must run first.
     */
    private fun sentCode() = StandIn.server.backend.codes.getValue(phone).code

    @Test
    fun `the start data comes from the server`() = runBlocking {
        assertTrue(app.api.getAppConfig().languages!!.isNotEmpty())
        val city = app.api.getCountries().flatMap { it.cities }.first()
        // A point 0.1 degrees off the city's coordinates must still resolve to that city.
        assertEquals(city.id, app.api.findCityByPoint(null, city.latitude!! + 0.1, city.longitude!! - 0.1).id)
        assertTrue(app.authData.getCountryInfoList(false).all { !it.mcc.isNullOrEmpty() })
    }

    @Test
    fun `a wrong code is refused and the right one logs in`() = runBlocking {
        val user = requestCode()
        // Each digit is raised by one modulo 10, so "1239" becomes "2340": same length, different
        // at every digit.
        val wrong = sentCode().map { '0' + (it - '0' + 1) % 10 }.joinToString("")
        assertFalse(app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, wrong)!!.success)
        assertFalse(app.auth.isLoggedIn())

        assertTrue(app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, sentCode())!!.success)
        assertTrue(app.auth.isLoggedIn())
        // After confirmation, the user's code ends up as the stored account's authKey.
        assertEquals(user.code, app.accountStorage.getAccount().authKey)
    }

    @Test
    fun `hello after the code authorizes and stores the session`() = runBlocking {
        // Before login a signed member is refused and hello gives a guest session.
        assertEquals(401, runCatching { app.api.getProfile() }.exceptionOrNull().let { (it as ResponseException).response.status.value })
        // Without a confirmed code, hello finishes as a guest session.
        app.auth.auth(null, "manual")!!.join()
        assertFalse(app.auth.isAuthorized())

        val user = requestCode()
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, sentCode())
        // The second hello, after confirmation, is what authorizes.
        app.auth.auth(null, "manual")!!.join()

        assertTrue(app.auth.isAuthorized())
        val hello = app.auth.getCountries()!!
        assertEquals(phone, hello.phone)
        // Hello carries the socket token the WebSocket connection uses.
        assertNotNull(hello.socketToolkit!!.token)
        assertEquals(true, hello.loginFlags!!.isNewUser)
        // The raw hello JSON is kept in the local database as well as in memory.
        assertNotNull(app.graph.database.helloDao().fetchHello()?.helloJson)
        assertEquals(hello.city!!.id, app.accountStorage.getAccount().city!!.id)
        // Requests are now signed as this account.
        assertNotNull(app.api.getProfile().id)
    }
}
