/*
 * Shows TimeWheelDialog in a Robolectric activity, presses one of its buttons and records what the
 * listener received through Picked. OK must give one call with a date that lies at least the
 * 30-minute lead time minus a minute ahead and falls on a five-minute mark. The neutral button
 * must give one call with no date.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

/** The order time picker: OK gives the chosen slot (on the 5-minute grid, after the lead time), "now" gives none. */
@RunWith(RobolectricTestRunner::class)
class TimeWheelDialogTest {

    private class Picked : TimeWheelDialog.TimeSelectionListener {
        var calls = 0
        var date: Date? = null
        /**
         * Only advanceOrder is kept, along with how many times the listener was called.
         */
        override fun onTimeSelected(orderNow: Calendar, advanceOrder: Date?) { calls++; date = advanceOrder }
        override fun onCancelled() {}
    }

    private fun pick(button: Int): Picked {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The AlertDialog's buttons and views need an AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val picked = Picked()
        // The last argument, 30, is the lead time in minutes that the assert below checks against.
        val dialog = TimeWheelDialog.newInstance(picked, "When", null, true, "UTC", "City", 30)
        dialog.show(activity.supportFragmentManager, "time")
        // Idling runs the pending show transaction, so the dialog and its buttons exist before
        // getButton is called.
        shadowOf(Looper.getMainLooper()).idle()
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return picked
    }

    @Test
    fun okGivesTheFirstSlotAfterTheLeadTimeAndNowGivesNone() {
        val before = System.currentTimeMillis()
        val ok = pick(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, ok.calls)
        val date = ok.date!!
        // 30 × 60,000 = 1,800,000 ms, minus 60,000 gives 1,740,000 ms: the slot must lie at least
        // 29 minutes after before.
        assertTrue(date.time >= before + 30 * 60_000L - 60_000L)
        assertEquals(0, Calendar.getInstance().apply { time = date }[Calendar.MINUTE] % 5)

        // Each pick builds a new activity and dialog, so the counts start from zero.
        val now = pick(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(1, now.calls)
        assertNull(now.date)
    }
}
