package com.priravik.priravik.feature

import android.os.Looper
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.SendCodeType
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where the view models' coroutines resume) until the condition holds. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Logs a new rider in on the stand-in server (code, confirmation, hello); returns the phone. */
fun StandIn.logIn(): String = runBlocking {
    val phone = "7903" + (1_000_000..9_999_999).random()
    val code = auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
    val user = auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
    auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
    auth.auth(null, "manual")!!.join()
    phone
}
