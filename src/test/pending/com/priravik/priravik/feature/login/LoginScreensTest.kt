package com.priravik.priravik.feature.login

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.profile.required.RequiredProfileFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The login screens through the container and the stand-in server: phone, then the sent code, logs in.
 */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val phone = "7903" + (1_000_000..9_999_999).random()

    /** Runs the main looper until [what] gives a value (10 s at most). */
    private fun <T : Any> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun `the phone and then the sent code log a new rider in and ask for the required name`() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.createIntent(context)).setup().get()
        fun step() = login.supportFragmentManager.findFragmentById(R.id.fragment_container)

        val phoneStep = waitFor { step() as? LoginPhoneFragment }
        val phoneField = phoneStep.requireView().findViewById<TextView>(R.id.et_phone)
        // the field listens for the phone once the country list has loaded
        waitFor {
            phoneField.text = "+$phone"
            phoneStep.requireView().findViewById<View>(R.id.btn_next).takeIf { it.isShown }
        }.performClick()

        val codeStep = waitFor { step() as? LoginCodeFragment }
        codeStep.requireView().findViewById<TextView>(R.id.pv_code).text = StandIn.server.backend.codes.getValue(phone).code

        waitFor { step() as? RequiredProfileFragment }
        assertTrue(app.graph.authRepository.isLoggedIn())
    }
}
