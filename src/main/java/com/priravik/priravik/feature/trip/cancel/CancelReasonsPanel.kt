/*
 * Shows a bottom sheet listing trip cancellation reasons and hands the chosen one to its host.
 * newInstance stores the trip id in the arguments, and onCreate reads it back and asks the
 * presenter to load the reasons. The presenter answers through showLoadingPanel, onCancelReasons
 * or onError. A back row is always appended, and the list grows open with an animated height the
 * first time it fills. Each tap, except on the back row, goes to the Callback that onAttach
 * resolves, and every tap hides the sheet.
 */
package com.priravik.priravik.feature.trip.cancel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.orderacar.R
import com.priravik.priravik.di.components.CancelReasonsPanelComponent
import com.priravik.priravik.di.modules.CancelReasonsPanelModule
import com.priravik.priravik.feature.analytics.CancelReasonPanelAnalytics
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.ui.adapters.BaseKeyValueAdapter
import com.priravik.priravik.ui.fragments.BottomSheetListDialogFragment
import app.extensions.ViewUtils
import javax.inject.Inject

class CancelReasonsPanel : BottomSheetListDialogFragment(), CancelReasonsView,
    BaseKeyValueAdapter.Callbacks {

    /**
     * onAttach takes the target fragment if it implements this, otherwise the host context.
     */
    interface Callback {
        fun onReasonSelected(item: KeyValue)
        fun onCancelled()
    }

    lateinit var cancelReasonsPanelComponent: CancelReasonsPanelComponent
    @Inject lateinit var cancelReasonsPanelPresenter: CancelReasonsPresenter

    @Inject lateinit var analytics: CancelReasonPanelAnalytics

    private var callback: Callback? = null
    /**
     * -1 marks a missing trip id, both here and in newInstance.
     */
    private var tripId = -1L
    private var showListAnimator: ValueAnimator? = null

    /**
     * A load failure is reported to the host as a cancellation, then the sheet closes.
     */
    override fun onError(e: Exception?) {
        super.onError(e)
        callback?.onCancelled()
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * The "close" key is the back row added in onCancelReasons: it only logs analytics, without
     * notifying the callback. Key "0" also logs the presenter's trip before the reason is passed
     * on.
     */
    override fun onClickItem(item: KeyValue) {
        if ("close" == item.key) {
            analytics.onBackClicked()
        } else {
            if ("0" == item.key) {
                analytics.onReasonZeroClicked(cancelReasonsPanelPresenter.getTrip(tripId))
            }
            callback?.onReasonSelected(item)
        }
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun showLoadingPanel() {
        ViewUtils.gone(recyclerView)
        ViewUtils.visible(loadingView)
    }

    override fun onCancelReasons(reasons: List<KeyValue>?) {
        val cancelReasons_ = ArrayList<KeyValue>()
        // Null reasons still leave a list holding just the back row, so the user can always leave;
        // for example, two reasons give three rows.
        reasons?.run { cancelReasons_.addAll(this) }
        cancelReasons_.add(KeyValue("close", getString(R.string.back)))

        // the list is animated in only when it was empty before
        updateReasons(cancelReasons_, recyclerView.adapter == null || recyclerView.adapter!!.itemCount == 0)
    }

    override fun injectDependencies() {
        super.injectDependencies()
        cancelReasonsPanelComponent = parentComponent().plus(CancelReasonsPanelModule(this))
        cancelReasonsPanelComponent.inject(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The target fragment takes precedence over the context; if neither implements Callback,
        // attaching fails with an exception.
        callback = when {
            targetFragment is Callback -> targetFragment as Callback
            context is Callback -> context
            else -> throw IllegalArgumentException("must implement Callbacks interface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is read first so a recreated panel keeps its trip id.
        tripId = (savedInstanceState ?: arguments)?.getLong(ARG_TRIP_ID) ?: -1
        cancelReasonsPanelPresenter.loadCancelReasons(tripId)

        titleView.setText(R.string.selectCancelReason)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(ARG_TRIP_ID, tripId)
    }

    /**
     * The list is measured with unspecified specs (0, 0) to find its natural height, collapsed to
     * 0, then animated up. For example, a measured height of 480 px steps from 0 to 480 over the
     * long animation time. At the end it goes back to WRAP_CONTENT so later changes are not
     * clipped to the fixed height.
     */
    private fun updateReasons(list: List<KeyValue>, animate: Boolean) {
        recyclerView.adapter = BaseKeyValueAdapter(list, this)
        ViewUtils.invisible(loadingView)

        if (animate) {
            recyclerView.measure(0, 0)
            val newListHeight = recyclerView.measuredHeight

            recyclerView.layoutParams.height = 0
            recyclerView.requestLayout()
            ViewUtils.visible(recyclerView)

            // Cancels any running animator so two animators never write the height at once.
            showListAnimator?.cancel()
            showListAnimator = ValueAnimator.ofInt(0, newListHeight).apply {
                interpolator = g.e.a.a.c()
                duration = resources.getInteger(android.R.integer.config_longAnimTime).toLong()
                addUpdateListener { animation ->
                    recyclerView.layoutParams.height = animation.animatedValue as Int
                    recyclerView.requestLayout()
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        recyclerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        recyclerView.requestLayout()
                    }
                })
            }
            showListAnimator?.start()
        } else {
            ViewUtils.visible(recyclerView)
        }
    }

    /**
     * Listeners are removed before cancel() because cancelling triggers onAnimationEnd, which
     * would otherwise touch recyclerView after the view is destroyed.
     */
    override fun onDestroyView() {
        showListAnimator?.removeAllListeners()
        showListAnimator?.removeAllUpdateListeners()
        showListAnimator?.cancel()
        showListAnimator = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TRIP_ID = "ride_id"

        fun newInstance(tripId: Long?) = CancelReasonsPanel().apply {
            arguments = Bundle().apply {
                // A null trip id is stored as -1.
                putLong(ARG_TRIP_ID, tripId ?: -1)
            }
        }
    }
}
