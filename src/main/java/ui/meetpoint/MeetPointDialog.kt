/*
 * newInstance keeps the listener in a field and packs every option into the arguments. Those same
 * arguments feed MeetPointsViewModel, which a factory builds from the application's graph. The
 * view observes the model's point, hints, extendedPanel and loggedIn values to fill the title, the
 * meet point text, the tappable hint rows and the contact fields. Done checks the required rule,
 * then calls the first listener it finds and dismisses the dialog.
 */
package ui.meetpoint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di.BaseApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.priravik.feature.other.meetpoint.MeetPointsViewModel
import com.priravik.priravik.struct.RoutePointResponse

/**
 * Where exactly the car is met at a route point: typed, or one of the place's meet points
 * (MeetPointsViewModel). The extended panel also takes the contact's name and phone. Done hands
 * them to the listener; a required meet point cannot be left empty.
 */
class MeetPointDialog : BottomSheetDialogFragment() {

    interface Listener {
        fun onMeetPointSelected(point: Int, meetPoint: String, title: String?, hint: String?)
    }

    companion object {
        fun newInstance(
            listener: Listener,
            index: Int,
            point: RoutePointResponse?,
            meetHint: String,
            extendedPanel: Boolean = false,
            canInputMeetPoint: Boolean = true,
            name: String? = null,
            phone: String? = null,
            meetPointRequired: Boolean = true,
            requestDefaultMeetHints: Boolean = true
        ) = MeetPointDialog().apply {
            this.listener = listener
            arguments = bundleOf(
                "extraIndexPoint" to index,
                "extraPoint" to point,
                "extraMeetHint" to meetHint,
                "extraExtendedPanel" to extendedPanel,
                "extraCanInputMeetPoint" to canInputMeetPoint,
                "extraName" to name,
                "extraPhone" to phone,
                "extraMeetPointRequired" to meetPointRequired,
                "extraRequestDefaultMeetHints" to requestDefaultMeetHints
            )
        }
    }

    /**
     * Held only in memory, not in the arguments. After the dialog is recreated it is null, and
     * Done falls back to the parent fragment or the activity.
     */
    private var listener: Listener? = null

    /**
     * The graph is read only on first use, in onViewCreated. ViewModelProvider keeps one model per
     * dialog across configuration changes.
     */
    private val viewModel: MeetPointsViewModel by lazy {
        val graph = (requireContext().applicationContext as BaseApplication).graph
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MeetPointsViewModel(graph.authRepository, graph.profileInteractor, graph.addressInteractor, graph.phoneScreenProvider) as T
        })[MeetPointsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_meet_point, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val title = view.findViewById<TextView>(R.id.tvMeetTitle)
        val meetPoint = view.findViewById<EditText>(R.id.etMeetPoint)
        val hints = view.findViewById<LinearLayout>(R.id.llMeetHints)
        val name = view.findViewById<EditText>(R.id.etMeetName)
        val phone = view.findViewById<EditText>(R.id.etMeetPhone)

        meetPoint.hint = args.getString("extraMeetHint")
        // Without input the meet point comes only from the hints.
        meetPoint.isEnabled = args.getBoolean("extraCanInputMeetPoint", true)

        viewModel.point.observe(viewLifecycleOwner) { point ->
            title.text = point?.getTitle(point.cityId) ?: args.getString("extraMeetHint")
            // Fills the field only while it is empty, so a later point update does not replace
            // text the rider typed or picked.
            if (meetPoint.text.isEmpty()) meetPoint.setText(point?.meetPoint ?: "")
        }
        viewModel.hints.observe(viewLifecycleOwner) { list ->
            hints.removeAllViews()
            list.forEach { hint ->
                hints.addView(TextView(requireContext()).apply {
                    text = hint
                    // Raw pixels, not dp.
                    setPadding(0, 16, 0, 16)
                    // A tap replaces the meet point text, which stays editable if input is
                    // allowed.
                    setOnClickListener { meetPoint.setText(hint) }
                })
            }
        }
        viewModel.extendedPanel.observe(viewLifecycleOwner) { extended ->
            name.visibility = if (extended) View.VISIBLE else View.GONE
            phone.visibility = name.visibility
        }
        // Fills the contacts only for the extended panel and only on a first creation, so a
        // restored dialog keeps what the rider had entered.
        viewModel.loggedIn.observe(viewLifecycleOwner) { loggedIn ->
            if (viewModel.extendedPanel.value == true && savedInstanceState == null) {
                // A logged-in rider's own contacts stand in for the ones not given.
                val profile = if (loggedIn) viewModel.getProfileContacts() else Pair(null, null)
                // A passed name wins over the profile's; when both are null the field is left
                // empty.
                name.setText(args.getString("extraName") ?: profile.first)
                phone.setText(args.getString("extraPhone") ?: profile.second)
            }
        }
        // Called after every observer is attached; LiveData delivers to them once the view
        // lifecycle is started.
        viewModel.init(args)

        view.findViewById<View>(R.id.bMeetDone).setOnClickListener {
            val text = meetPoint.text.toString().trim()
            // Whitespace-only input counts as empty after trim; with the flag false, an empty meet
            // point is passed on.
            if (text.isEmpty() && args.getBoolean("extraMeetPointRequired", true)) {
                meetPoint.error = getString(R.string.meeting_point_empty)
                return@setOnClickListener
            }
            // Read at tap time: name and phone are sent only while the panel is extended,
            // otherwise both are null.
            val extended = viewModel.extendedPanel.value == true
            (listener ?: parentFragment as? Listener ?: activity as? Listener)?.onMeetPointSelected(
                args.getInt("extraIndexPoint"),
                text,
                if (extended) name.text.toString() else null,
                // the contact phone in the phone format of the rider's country
                if (extended) viewModel.getPhoneData().format(phone.text.toString()) else null
            )
            // Dismisses after the callback, and also when no listener was found.
            dismiss()
        }
    }
}
