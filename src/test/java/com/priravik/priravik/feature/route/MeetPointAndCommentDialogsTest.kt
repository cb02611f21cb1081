/*
 * Shows MeetPointDialog and CommentDialog in real activities and clicks their views. The cases
 * are: picking one of a place's meet points, a favourite address's dialog with no hints, a
 * required meet point with the extended panel, and a comment with a required option. The listeners
 * record the last answer in picked or given. Each refusal is checked as those staying null
 * together with the error shown.
 */
package com.priravik.priravik.feature.route

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.SavedStateHandle
import app.di.viewModelFactories
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.template.EditFavoriteAddressViewModel
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse
import comment.CommentDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import ui.meetpoint.MeetPointDialog

/**
 * The route's dialogs through the app's container and the stand-in server: the meet point picked
 * (MeetPointDialog over MeetPointsViewModel) and the comment given (CommentDialog over OrderCommentViewModel).
 */
@RunWith(RobolectricTestRunner::class)
class MeetPointAndCommentDialogsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)

    /**
     * Every point is in city 1, which is where the meet points for its address are looked up.
     */
    private fun point(name: String, address: String) =
        RoutePointResponse().apply { this.name = name; this.address = address; cityId = 1 }

    /**
     * Null until the meet-point listener fires; a null after Done shows the dialog refused the
     * input.
     */
    private var picked: List<Any?>? = null
    private val meetListener = object : MeetPointDialog.Listener {
        // Records the four arguments in order, so picked[3] is the hint.
        override fun onMeetPointSelected(point: Int, meetPoint: String, title: String?, hint: String?) {
            picked = listOf(point, meetPoint, title, hint)
        }
    }

    /**
     * Each call builds and starts a fresh AppCompatActivity, shows the dialog in its fragment
     * manager and waits, because the dialog's view is only created after show returns.
     */
    private fun DialogFragment.shown(): View {
        show(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager, "dialog")
        waitUntil("the dialog's view") { view != null }
        return requireView()
    }

    @Test
    fun `the meet point is picked from the place's meet points`() {
        // Clears what the address interactor holds, so the meet points for this place are fetched
        // from the server.
        app.graph.addressInteractor.clear()
        val view = MeetPointDialog.newInstance(meetListener, 0, point("Central Station", "1 Station Square"), "Where from").shown()
        val hints = view.findViewById<LinearLayout>(R.id.llMeetHints)
        waitUntil("the meet points") { hints.childCount == 2 }
        // Child 1 is the second hint, Taxi rank; with no extended panel, title and hint go out as
        // null.
        hints.getChildAt(1).performClick()
        view.findViewById<View>(R.id.bMeetDone).performClick()
        assertEquals(listOf(0, "Taxi rank", null, null), picked)
    }

    @Test
    fun `the favourite address's dialog asks no meet points and takes none`() {
        // The factories are keyed by class name and each takes a SavedStateHandle, here an empty
        // one.
        val vm = viewModelFactories(app.graph).getValue(EditFavoriteAddressViewModel::class.java.name)(SavedStateHandle())
            as EditFavoriteAddressViewModel
        // A null favourite puts the view model in add mode.
        vm.loadFavorite(context, null)
        waitUntil("add mode") { vm.loading.value == false }
        // runBlocking, because these calls suspend.
        val dialog = runBlocking {
            vm.setAddress(point("Central Station", "1 Station Square"))
            vm.buildMeetPointDialog("Where from", meetListener)
        }
        val view = dialog.shown()
        assertEquals("Central Station", view.findViewById<TextView>(R.id.tvMeetTitle).text.toString())
        // This dialog shows the point's name as its title and offers no hints.
        assertEquals(0, view.findViewById<LinearLayout>(R.id.llMeetHints).childCount)
        view.findViewById<View>(R.id.bMeetDone).performClick()
        // With no meet point required, Done accepts the empty field and sends an empty string.
        assertEquals(listOf(0, "", null, null), picked)
    }

    @Test
    fun `a required meet point is not left empty, and the extended panel gives the rider's contacts`() {
        val phone = app.logIn()
        // Point index 1, with the extended panel on and the meet point required.
        val view = MeetPointDialog.newInstance(meetListener, 1, point("Harbour Hotel", "9 Harbour Road"), "Where to",
            extendedPanel = true, meetPointRequired = true).shown()
        val meetPoint = view.findViewById<EditText>(R.id.etMeetPoint)
        view.findViewById<View>(R.id.bMeetDone).performClick()
        assertNull(picked)
        // Done on an empty field keeps the dialog open, sets the field's error and sends nothing.
        assertEquals(context.getString(R.string.meeting_point_empty), meetPoint.error)

        meetPoint.setText("At the gate")
        view.findViewById<View>(R.id.bMeetDone).performClick()
        assertEquals(listOf(1, "At the gate"), picked!!.take(2))
        // With the extended panel, the fourth argument carries the rider's phone, the one logIn
        // returned.
        assertEquals(phone, picked!![3])
    }

    @Test
    fun `a comment is required, and so is a value for a required option`() {
        var given: Pair<String?, List<Option>?>? = null
        val listener = object : CommentDialog.Listener {
            override fun onCommentChanged(comment: String?, options: List<Option>?) { given = comment to options }
        }
        // No preset comment, a hint, and no options.
        val view = CommentDialog.newInstance(null, "Entrance, floor", null, listener).shown()
        val comment = view.findViewById<EditText>(R.id.etComment)
        assertEquals("Entrance, floor", comment.hint)
        view.findViewById<View>(R.id.bCommentDone).performClick()
        assertNull(given)
        assertEquals(context.getString(R.string.comment_empty), comment.error)

        comment.setText("Two suitcases")
        view.findViewById<View>(R.id.bCommentDone).performClick()
        // With no options offered, the listener gets an empty list, not null.
        assertEquals("Two suitcases" to emptyList<Option>(), given)

        // An offered required option with no value holds the comment back.
        given = null
        val seat = Option().apply { id = 3; title = "Child seat"; required = true }
        // The comment is preset, so only the required option can block Done.
        val second = CommentDialog.newInstance("Two suitcases", null, arrayListOf(seat), listener).shown()
        second.findViewById<View>(R.id.bCommentDone).performClick()
        assertNull(given)
        assertEquals(context.getString(R.string.comment_option_missing), ShadowToast.getTextOfLatestToast())
        // the dialog shows the option to fill; with its value it goes along
        (second.findViewById<ViewGroup>(R.id.llCommentOptions).getChildAt(0) as EditText).apply { assertEquals("Child seat *", hint) }.setText("1")
        second.findViewById<View>(R.id.bCommentDone).performClick()
        // The typed value travels on the option itself, kept with its id 3.
        assertEquals(listOf(3 to "1"), given!!.second!!.map { it.id to it.value })
    }
}
