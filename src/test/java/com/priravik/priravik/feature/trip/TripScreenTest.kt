package com.priravik.priravik.feature.trip

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model.CalculateParams
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.SendCodeType
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The trip screen follows the trip as the stand-in server moves it on: the status line and the
 * driver (name, car) show up once a driver is assigned.
 */
@RunWith(RobolectricTestRunner::class)
class TripScreenTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    private val phone = "7903" + (1_000_000..9_999_999).random()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitForText(activity: TripActivity, text: String) {
        val end = System.currentTimeMillis() + 10_000
        while (texts(activity.window.decorView).none { it.contains(text) }) {
            check(System.currentTimeMillis() < end) { "no \"$text\" in ${texts(activity.window.decorView)}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun `the trip screen shows the status and the driver as the trip moves on`() {
        val id = runBlocking {
            val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
            val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
            app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, StandIn.server.backend.codes.getValue(phone).code)
            app.auth.auth(null, "manual")!!.join()
            app.api.makeOrder(CalculateParams.of("route" to listOf(mapOf("address" to "1 Main St", "latitude" to 59.9, "longitude" to 30.3)))).id!!
        }
        val activity = Robolectric.buildActivity(TripActivity::class.java, Intent().putExtra("ride_id", id)).setup().get()
        waitForText(activity, "Looking for a car")

        val trip = StandIn.server.stepTrip(id)
        waitForText(activity, "The driver is on the way")
        waitForText(activity, trip.driverName!!)
        waitForText(activity, trip.carInfo!!)
    }
}
