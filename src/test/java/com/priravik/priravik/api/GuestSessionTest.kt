package com.priravik.priravik.api

import app.interactor.UiCallbacks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start of the app for a new user: hello answers as a guest and the session still ends, so the splash can offer the login. */
@RunWith(RobolectricTestRunner::class)
class GuestSessionTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())

    @Test
    fun `a new user's hello ends the session unauthorized`() = runBlocking {
        var finished = 0
        var errors = 0
        app.auth.addSessionListener(object : UiCallbacks {
            override fun onRetryRequested() {}
            override fun onFinish() { finished++ }
            override fun onError(ex: Exception) { errors++ }
        })

        app.auth.auth(null, "auto")!!.join()

        assertEquals(1, finished)
        assertEquals(0, errors)
        assertFalse(app.auth.isAuthorized())
        // What the splash reads as authManager.authResult: not authorized, no message -> login.
        val result = app.auth.getCountries()
        assertNotNull(result)
        assertFalse(result!!.authorized == true)
    }
}
