/*
 * Shows a bottom-sheet dialog where the user types or picks a meeting point for a route point and
 * hands the chosen text to a Callback. Arguments from newInstance are read in onCreate, which
 * builds the view, fills the input with the point's current meet point and either shows
 * suggestions the presenter already holds or asks it to load them. As MeetPointView, the panel can
 * have updateSuggestedMeetPoints called by the presenter, and it calls that method itself on every
 * text edit. Choosing a chip or pressing Done reports the text through Callback and dismisses the
 * sheet; onDestroy then sends meetPointFinished.
 */
package com.priravik.priravik.feature.other.meetpoint

import android.animation.LayoutTransition
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.orderacar.R
import com.priravik.priravik.di.components.MeetPointFragmentComponent
import com.priravik.priravik.di.modules.MeetPointFragmentModule
import app.extensions.gone
import app.extensions.isVisible
import app.extensions.visible
import com.priravik.priravik.feature.analytics.MeetPointAnalytics
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.ui.fragments.BaseBottomSheetDialogFragment
import com.priravik.priravik.utils.DateUtils
import com.priravik.priravik.utils.DensityUtils
import app.extensions.ViewUtils
import javax.inject.Inject

class MeetPointsPanel : BaseBottomSheetDialogFragment(), MeetPointView {

    companion object {

        /**
         * Packs the arguments under the same keys that onCreate reads back; routePoint may be
         * null.
         */
        fun newInstance(routePoint: RoutePointResponse?, showMeta: Boolean = false, method: String = "other"): MeetPointsPanel {
            return MeetPointsPanel().apply {
                arguments = Bundle().apply {
                    putParcelable("point", routePoint)
                    putBoolean("show_title_with_image", showMeta)
                    putString("method", method)
                }
            }
        }
    }

    /**
     * Only meetPointSelected must be implemented; meetPointFinished has an empty default.
     */
    interface Callback {
        fun meetPointSelected(meetPoint: String)

        fun meetPointFinished() {}
    }

    private lateinit var contentView: View
    private lateinit var message: EditText
    lateinit var meetPointComponent: MeetPointFragmentComponent
    private var callback: Callback? = null
    private var behavior: BottomSheetBehavior<View>? = null

    private var showMeta = false
    private var routePoint: RoutePointResponse? = null
    private var method = "other"

    @Inject
    lateinit var meetPointPresenter: MeetPointPresenter

    @Inject
    lateinit var meetPointAnalytics: MeetPointAnalytics

    /**
     * Builds the child component with this panel as module argument and injects the presenter and
     * analytics, which onCreate uses, so injection must be done before then.
     */
    override fun injectDependencies() {
        super.injectDependencies()

        meetPointComponent = component.plus(MeetPointFragmentModule(this))
        meetPointComponent.inject(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Uses the target fragment if it implements Callback, otherwise the host context; if
        // neither does, attaching fails with IllegalArgumentException.
        callback = targetFragment as? Callback ?: (context as? Callback
                ?: throw IllegalArgumentException("must implement Callbacks interface"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

        contentView = View.inflate(context, R.layout.activity_meet_point, null)
        message = contentView.findViewById(R.id.message)

        val contentLayout = contentView.findViewById<LinearLayout>(R.id.contentLayout)
        // Animates children appearing and disappearing in contentLayout, such as chips shown or
        // gone; setAnimateParentHierarchy(false) keeps the animation from running up through
        // parent layouts.
        val transition = LayoutTransition()
        transition.setAnimateParentHierarchy(false)
        contentLayout.layoutTransition = transition

        // Reads from the saved-state bundle only when it has a "point" key; otherwise falls back
        // to the fragment arguments.
        val argSource = savedInstanceState?.takeIf { it.containsKey("point") } ?: arguments
        routePoint = argSource?.getParcelable("point")
        showMeta = argSource?.getBoolean("show_title_with_image") ?: false
        method = argSource?.getString("method") ?: "method"

        if (showMeta) {
            contentView.findViewById<TextView>(R.id.title).visible()

            // With showMeta on, the image is visible only while DateUtils.isHoliday() returns
            // true.
            if (DateUtils.isHoliday()) {
                contentView.findViewById<ImageView>(R.id.image_maxim).visible()
            } else {
                contentView.findViewById<ImageView>(R.id.image_maxim).gone()
            }
        } else {
            contentView.findViewById<TextView>(R.id.title).gone()
            contentView.findViewById<ImageView>(R.id.image_maxim).gone()
        }

        // Below API 21 only, the message panel gets fresh layout params with 8 dp margins on the
        // left, top and right.
        if (Build.VERSION.SDK_INT < 21) {
            val lm = DensityUtils.dpToPx(context!!, 8)
            val messagePanel = contentView.findViewById<FrameLayout>(R.id.message_panel)
            val mLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mLp.leftMargin = lm
            mLp.topMargin = lm
            mLp.rightMargin = lm
            messagePanel.layoutParams = mLp
        }

        message.setText(routePoint?.meetPoint ?: "")
        // Puts the cursor after the prefilled text.
        message.setSelection(message.text?.length ?: 0)
        message.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                selectMeetPoint(message.text.toString())
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        ViewUtils.applyTypeface(message)

        // A non-empty list the presenter already holds is shown at once; an empty one counts as no
        // cache.
        val cache = meetPointPresenter.getMeetPoints(routePoint).takeIf { it.isNotEmpty() }

        if (cache != null) {
            updateSuggestedMeetPoints(cache)
        } else {
            // With nothing cached, a non-empty input still gets its own chip through an empty
            // suggestion list, and the load is then started.
            if (message.text.isNotEmpty()) {
                updateSuggestedMeetPoints(arrayListOf()) // show a chip for the typed text
            }
            meetPointPresenter.loadMeetPoints(routePoint)
        }

        message.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Every edit is reported, then chips are rebuilt from the presenter's current
                // list; nothing is reloaded here.
                meetPointAnalytics.inputChanged(s?.toString() ?: "")
                updateSuggestedMeetPoints(meetPointPresenter.getMeetPoints(routePoint))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        val root = contentView.findViewById<View>(R.id.contentLayout)
        root?.visibility = View.VISIBLE

        val rootLayout = contentView.findViewById<View>(R.id.rootLayout)
        // Tapping rootLayout closes the panel.
        rootLayout?.setOnClickListener { dismissAllowingStateLoss() }
    }

    private val behaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Swiping the sheet to hidden dismisses the dialog, so it is not left open and unseen.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        behavior?.b(behaviorCallback)
        // The callback hears meetPointFinished whenever the panel is destroyed, whether or not a
        // point was picked.
        callback?.meetPointFinished()
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the host reference once detached; the calls through callback are null-safe.
        callback = null
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // The view built in onCreate becomes the dialog content, so onCreate must have run first.
        dialog.setContentView(contentView)
        behavior = BottomSheetBehavior.from(contentView.parent as View).apply {
            a(true)
            c(true)
            b(true)
            c(0)
            e(BottomSheetBehavior.STATE_HIDDEN)

            a(behaviorCallback)
        }
        // After 200 ms, and only if the view is still valid, the sheet is expanded and the shown
        // event is logged with the callback's class name and the method argument.
        contentView.postDelayed({
            if (isValidView) {
                behavior?.e(BottomSheetBehavior.STATE_EXPANDED)

                meetPointAnalytics.panelShown(callback?.javaClass?.simpleName
                        ?: "", method)
            }
        }, 200)
    }

    override fun updateSuggestedMeetPoints(list: List<String>) {
        val fromTitle = ArrayList<String>()

        val input = message.text.toString()

        // A case-insensitive substring match; with empty input every non-empty suggestion passes,
        // since any string contains "".
        fromTitle.addAll(list.filter { it.isNotEmpty() && it.contains(input, true) })

        val chipGroup = contentView.findViewById<ChipGroup>(R.id.chipGroup)

        // One chip for the typed text plus one per suggestion
        if (chipGroup.childCount < list.size + 1) {
            for (i in 0 until list.size + 1 - chipGroup.childCount) {
                contentView.findViewById<ChipGroup>(R.id.chipGroup).addView(LayoutInflater.from(contentView.findViewById<ChipGroup>(R.id.chipGroup)
                        ?.context).inflate(R.layout.item_meet_point, null))
            }
        } else if (contentView.findViewById<ChipGroup>(R.id.chipGroup).childCount > list.size + 1) {
            for (i in 0 until contentView.findViewById<ChipGroup>(R.id.chipGroup).childCount - (list.size + 1)) {
                contentView.findViewById<ChipGroup>(R.id.chipGroup).removeViewAt(contentView.findViewById<ChipGroup>(R.id.chipGroup).childCount - 1)
            }
        }

        // The scroll row is hidden only when there is neither input nor any suggestion; typed text
        // alone keeps it visible.
        if (input.isEmpty() && list.isEmpty()) {
            contentView.findViewById<HorizontalScrollView>(R.id.chipScroll).gone()
        } else {
            contentView.findViewById<HorizontalScrollView>(R.id.chipScroll).visible()

            for (i in 0 until contentView.findViewById<ChipGroup>(R.id.chipGroup).childCount) {
                val child = contentView.findViewById<ChipGroup>(R.id.chipGroup).getChildAt(i)
                // Only Chip children are configured, so inflated items that are not Chip stay as
                // they are.
                if (child is Chip) {
                    // Child 0 is the typed-text chip, shown with an icon and accent colour when
                    // there is input and gone otherwise.
                    if (i == 0) {
                        if (input.isNotEmpty()) {
                            child.isChipIconVisible = true
                            child.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(child.context, R.color.Accent))

                            child.text = input
                            if (!child.isVisible()) child.visible()
                        } else child.gone()
                    } else {
                        child.isChipIconVisible = false

                        // Child i shows the match at i - 1. Example: input "ma" with 2 of 3
                        // suggestions matching gives chips 1 and 2 the matches, while chip 3 is
                        // gone.
                        if (fromTitle.size > i - 1) {
                            child.text = fromTitle[i - 1]
                            if (!child.isVisible()) child.visible()
                        } else child.gone()
                    }

                    // Listeners are set again on each rebuild; the chip's current text is what
                    // gets selected, and child 0 is logged as custom, the rest as suggested.
                    child.setOnClickListener {
                        if (i == 0) {
                            meetPointAnalytics.customMeetPointClicked(callback?.javaClass?.simpleName ?: "")
                        } else {
                            meetPointAnalytics.suggestedMeetPointClicked(callback?.javaClass?.simpleName ?: "")
                        }
                        selectMeetPoint(child.text.toString())
                    }

                    ViewUtils.applyTypeface(child)
                }
            }
        }
    }

    /**
     * Notifies the host before dismissing, so the chosen text arrives while the callback is still
     * attached.
     */
    private fun selectMeetPoint(description: String) {
        callback?.meetPointSelected(description)
        dismissAllowingStateLoss()
    }
}
