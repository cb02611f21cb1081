/*
 * Connects the route's start and destination point views, plus a list of extra points, to an
 * EditRouteViewModel. Clicks open an address search through an activity result launcher or a
 * comment editor, and LiveData observers redraw titles, subtitles, comments, colors and icons.
 * Each edit path first asks the view model for a warning and goes through showConfirmation, which
 * shows an Ok/Cancel dialog when a warning exists and runs the edit only on Ok. The edit work runs
 * in the caller's coroutine scope, and observers are tied to viewLifecycleOwner. Results go out
 * through optional RoutePointCallbacks.
 */
package com.priravik.priravik.feature.route

import adapters.RoutePointAdapter
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.ui.widgets.RoutePointView
import app.dialog.AlertDialogFragment
import app.dialog.BaseSnackFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import utils.resolveColor
import app.extensions.setVisibility

/**
 * Holds no state of its own: every launcher, scope, view and view model is passed in by the caller
 * on each call.
 */
object RoutePointsHelper {
    /** The address search for the point at [position], with the view model's arguments for it. */
    private suspend fun EditRouteViewModel.getSearchIntent(context: Context, position: Int): Intent =
        Intent(context, AddressSearchActivity::class.java).putExtras(buildPointArgs(context, position))

    /** The address search for a new point after the filled destinations. */
    private suspend fun EditRouteViewModel.getAddPointIntent(context: Context): Intent =
        getSearchIntent(context, (selectedIndex.value ?: 0) + 1)

    /**
     * Only onPointMoved must be implemented; every other event has an empty default, so an
     * implementer overrides just the events it reacts to.
     */
    interface RoutePointCallbacks {
        fun onPointMoved(index: Int)
        fun onPointCleared() {}
        fun onPointReset() {}
        fun onPointTypeSelected(type: Int) {}
        fun onPointDeleted(index: Int) {}
        fun onPointDialogDismissed() {}
        fun onPointEnabledChanged(enabled: Boolean) {}
        fun onPointFocused() {}
        // Callers that clear a comment pass no text, so they report the default empty string here.
        fun changePointComment(position: Int, comment: String = "") {}
    }

    /**
     * Creates the adapter for the extra points, attaches it to the RecyclerView when that view is
     * non-null, and returns it either way.
     */
    fun setupNonRoutePoints(
        context: Context,
        viewLifecycleOwner: LifecycleOwner,
        coroutineScope: CoroutineScope,
        fragmentManager: FragmentManager,
        searchAddressLauncher: ActivityResultLauncher<Intent>?,
        nonRoutePoints: RecyclerView?,
        viewModel: EditRouteViewModel,
        analytics: RoutePointCallbacks?
    ): RoutePointAdapter {
        // Declared before it is assigned so the listener object passed to the constructor can
        // refer to the adapter it belongs to when it reports a removal.
        var nonRoutePointsAdapter: RoutePointAdapter? = null
        nonRoutePointsAdapter = RoutePointAdapter(
            context,
            object : RoutePointAdapter.Listener {
                override fun onPointClick(position: Int) {
                    coroutineScope.launch {
                        // The search intent is built inside the coroutine; with a null launcher
                        // nothing opens.
                        searchAddressLauncher?.launch(viewModel.getSearchIntent(context, position))
                    }
                }

                override fun onCommentClick(position: Int) {
                    // The clicked position is passed through as the point type, both here and to
                    // launchPointSearch.
                    analytics?.onPointTypeSelected(position)
                    launchPointSearch(position, context, coroutineScope, fragmentManager, viewModel, analytics)
                }

                override fun onRemoveClick(position: Int) {
                    coroutineScope.launch {
                        viewModel.removePoint(position)
                        // Runs only after removePoint returns, and reports the removal at the
                        // originally clicked position.
                        nonRoutePointsAdapter?.notifyItemRemoved(position)
                        analytics?.onPointDeleted(position)
                    }
                }
            }
        )
        nonRoutePoints?.apply {
            // Vertical scrolling is switched off, so the list does not scroll by itself inside its
            // parent layout.
            layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean = false
            }
            // With no item animator, a removal appears at once without animation.
            itemAnimator = null
            adapter = nonRoutePointsAdapter
        }
        return nonRoutePointsAdapter
    }

    /**
     * Index 0 stands for the start view and 1 for the destination view in every view model call
     * below. A null index is used for a newly added point.
     */
    fun bindRoutePoints(
        context: Context,
        viewLifecycleOwner: LifecycleOwner,
        coroutineScope: CoroutineScope,
        fragmentManager: FragmentManager,
        addAddressResultLauncher: ActivityResultLauncher<Intent>?,
        rpvFrom: RoutePointView,
        rpvTo: RoutePointView,
        viewModel: EditRouteViewModel,
        eventNotifier: RoutePointCallbacks?
    ) {
        // The start view's end icon simply repeats the main button click, so both lead to the same
        // confirmation and search.
        rpvFrom.setButtonEndFirstIconClickListener {
            rpvFrom.performButtonClick()
        }
        rpvFrom.setButtonClickListener {
            coroutineScope.launch {
                val warning = viewModel.getPointChangeWarning(0)
                showConfirmation(context, warning) {
                    // showConfirmation takes a plain lambda that a dialog button may run later, so
                    // the suspend work needs a fresh coroutine.
                    coroutineScope.launch {
                        addAddressResultLauncher?.launch(viewModel.getSearchIntent(context, 0))
                        eventNotifier?.onPointFocused()
                    }
                }
            }
        }

        rpvFrom.setCommentClickListeners({
            eventNotifier?.onPointTypeSelected(0)
            launchPointSearch(
                0,
                context,
                coroutineScope,
                fragmentManager,
                viewModel,
                eventNotifier
            )
        }, {
            // The second lambda clears the start comment: it stores null, then reports
            // changePointComment with the default empty text.
            coroutineScope.launch {
                viewModel.setRoutePointComment(0, null)
                eventNotifier?.changePointComment(0)
            }
        })

        // distinctUntilChanged skips repeated equal values. An empty string shows the departure
        // placeholder in the secondary color, and any other text is shown in the primary text
        // color.
        viewModel.distance.distinctUntilChanged().observe(viewLifecycleOwner) {
            // Fires on every distinct value, not only when the text becomes empty.
            eventNotifier?.onPointCleared()
            if (it.isEmpty()) {
                rpvFrom.setButtonTitle(context.getString(R.string.PointOfDeparture))
                rpvFrom.setButtonTitleColor(
                    context.resolveColor(R.attr.SecondaryColor)
                )
            } else {
                rpvFrom.setButtonTitle(it)
                rpvFrom.setButtonTitleColor(
                    context.resolveColor(R.attr.DarkPrimaryTextColor)
                )
            }
        }
        rpvTo.setButtonClickListener {
            coroutineScope.launch {
                val warning = viewModel.getPointChangeWarning(1)
                showConfirmation(context, warning) {
                    coroutineScope.launch {
                        // When intermediate points exist, the route editor opens and the index
                        // picked there chooses which search to launch. Otherwise the destination
                        // search (index 1) opens directly.
                        if (viewModel.hasIntermediatePoints()) {
                            // a point tapped in the editor opens its address search
                            viewModel.openRouteEditor(fragmentManager) { index ->
                                coroutineScope.launch { addAddressResultLauncher?.launch(viewModel.getSearchIntent(context, index)) }
                            }
                        } else {
                            addAddressResultLauncher?.launch(viewModel.getSearchIntent(context, 1))
                        }
                        // Called as soon as the editor or the search is launched, before any point
                        // is picked.
                        eventNotifier?.onPointFocused()
                    }
                }
            }
        }

        rpvTo.setCommentClickListeners({
            eventNotifier?.onPointTypeSelected(1)
            launchPointSearch(
                type = 1,
                context = context,
                coroutineScope = coroutineScope,
                manager = fragmentManager,
                viewModel = viewModel,
                eventNotifier = eventNotifier
            )
        }, {
            coroutineScope.launch {
                viewModel.setRoutePointComment(1, null)
                eventNotifier?.changePointComment(1)
            }
        })

        // The allowAdding flag drives the start view's visibility.
        viewModel.allowAdding.distinctUntilChanged().observe(viewLifecycleOwner) {
            setVisibility(rpvFrom, it)
        }
        viewModel.routeTitle.distinctUntilChanged().observe(viewLifecycleOwner) {
            rpvFrom.setButtonSubtitle(it)
        }
        viewModel.progressVisible.distinctUntilChanged().observe(viewLifecycleOwner) {
            rpvFrom.setCommentVisible(it)
        }
        viewModel.routeHeader.distinctUntilChanged().observe(viewLifecycleOwner) {
            // The pair's first value is the comment, falling back to the meet point hint when
            // empty. A non-empty second value that differs wins. For example, ("", "Gate 3") shows
            // "Gate 3", while ("Gate 3", "Gate 3") shows "Gate 3" with the true flag.
            val fromCommentValue = it.first.takeIf { value -> value.isNotEmpty() }
                ?: context.getString(R.string.meet_point_hint)
            val fromCommentHint = it.second
            when {
                fromCommentHint.isNotEmpty() && fromCommentHint != fromCommentValue -> {
                    rpvFrom.setCommentText(fromCommentHint)
                }
                else -> rpvFrom.setCommentText(fromCommentValue, true)
            }
        }
        viewModel.hasChanges.distinctUntilChanged().observe(viewLifecycleOwner) {
            setVisibility(rpvTo, it)
        }
        viewModel.routeState.distinctUntilChanged().observe(viewLifecycleOwner) { content ->
            eventNotifier?.onPointCleared()
            val endButtonText = content.title
            // An empty title or zero points takes the placeholder path. For example, title ""
            // shows the Destination string in the secondary color, and title "Airport" with 0
            // points shows "Airport" in the primary color unless it is a service point.
            if (endButtonText.isNullOrEmpty() || content.pointsCount == 0) {
                val text = content.title.takeIf { it.isNotEmpty() }
                rpvTo.setButtonTitle(text ?: context.getString(R.string.Destination))
                val titleColorAttr = if (text.isNullOrEmpty().not() && !content.isServicePoint) {
                    R.attr.DarkPrimaryTextColor
                } else {
                    R.attr.SecondaryColor
                }
                rpvTo.setButtonTitleColor(
                    context.resolveColor(titleColorAttr)
                )
                rpvTo.setButtonSubtitle("")
            } else {
                // One or two points show the title and subtitle. Three or more show the plural
                // stop count, for example 4 uses RouteStops with 4, and the subtitle is cleared.
                if (content.pointsCount < 3) {
                    rpvTo.setButtonTitle(content.title)
                    rpvTo.setButtonSubtitle(content.subtitle)
                } else {
                    rpvTo.setButtonTitle(
                        context.resources.getQuantityString(
                            R.plurals.RouteStops,
                            content.pointsCount,
                            content.pointsCount
                        )
                    )
                    rpvTo.setButtonSubtitle("")
                }
                rpvTo.setButtonTitleColor(
                    context.resolveColor(R.attr.DarkPrimaryTextColor)
                )
            }
        }

        // The end icon changes with addEnabled. When adding is allowed it shows a plus that adds a
        // point after confirmation. Otherwise it shows a chevron that repeats the main button
        // click.
        viewModel.addEnabled.distinctUntilChanged().observe(viewLifecycleOwner) {
            if (it) {
                rpvTo.setButtonEndFirstIconResource(R.drawable.ic_add)
                rpvTo.setButtonEndFirstIconClickListener {
                    coroutineScope.launch {
                        // A null index asks for the warning that applies to adding a new point.
                        val warning = viewModel.getPointChangeWarning(null)
                        showConfirmation(context, warning) {
                            coroutineScope.launch {
                                // The new point's index is selectedIndex + 1, so a null selection
                                // gives index 1.
                                addAddressResultLauncher?.launch(viewModel.getAddPointIntent(context))
                                eventNotifier?.onPointFocused()
                            }
                        }
                    }
                }
            } else {
                rpvTo.setButtonEndFirstIconResource(R.drawable.ic_chevron_small_right)
                rpvTo.setButtonEndFirstIconClickListener {
                    rpvTo.performButtonClick()
                }
            }
        }

        viewModel.loadingState.distinctUntilChanged().observe(viewLifecycleOwner) {
            rpvTo.setCommentVisible(it)
        }

        // Same rule as the start comment: a non-empty second value that differs from the resolved
        // comment replaces it.
        viewModel.messagePair.distinctUntilChanged().observe(viewLifecycleOwner) {
            val toCommentValue = it.first.takeIf { value -> value.isNotEmpty() }
                ?: context.getString(R.string.meet_point_hint)
            val toInternalState = it.second
            when {
                toInternalState.isNotEmpty() && toInternalState != toCommentValue -> {
                    rpvTo.setCommentText(toInternalState)
                }
                else -> rpvTo.setCommentText(toCommentValue, true)
            }
        }
    }

    /**
     * Asks the user to confirm [message] before running [action]; runs [action] at once
     * when there is no message or the context cannot host the dialog.
     */
    private fun showConfirmation(context: Context, message: CharSequence?, action: () -> Unit) {
        // The dialog is shown only for a non-empty message and a host that can show it.
        // runCatching keeps an exception from show from escaping, and in that case the action is
        // not run.
        if (!message.isNullOrEmpty() && context is BaseActivity2) {
            val dialog = confirmationDialog(context, message, action)
            runCatching {
                dialog.show(context.supportFragmentManager, BaseActivity2.dialogTag)
            }
        } else if (!message.isNullOrEmpty() && (context as Any) is BaseSnackFragment) {
            val fragment = context as Any as BaseSnackFragment
            val dialog = confirmationDialog(context, message, action)
            runCatching {
                dialog.show(fragment.parentFragmentManager, "fragment_dialog")
            }
        } else {
            action.invoke()
        }
    }

    /** An Ok/Cancel dialog with [message]; Ok runs [action], cancelling or dismissing drops it. */
    private fun confirmationDialog(context: Context, message: CharSequence, action: () -> Unit) =
        AlertDialogFragment.newInstance(
            object : AlertDialogFragment.Listener {
                // Only the positive button runs the action. Every other outcome drops it.
                override fun onPositiveClick(listenerId: Int) {
                    action.invoke()
                }

                override fun onDefaultClick(listenerId: Int) = Unit
                override fun onCancelled(listenerId: Int) = Unit
                override fun onNegativeClick(listenerId: Int) = Unit
                override fun onDismissed(listenerId: Int) = Unit
            },
            null,
            null,
            null,
            message,
            context.getString(R.string.Ok),
            context.getString(R.string.Cancel),
            null,
            true,
            0
        )

    /**
     * The type is the point index used for the warning and the comment edit. editPointComment
     * returns null when there is nothing to report, and then no callback fires.
     */
    private fun launchPointSearch(
        type: Int,
        context: Context,
        coroutineScope: CoroutineScope,
        manager: FragmentManager,
        viewModel: EditRouteViewModel,
        eventNotifier: RoutePointCallbacks?
    ) {
        coroutineScope.launch {
            val warning = viewModel.getPointChangeWarning(type)
            showConfirmation(context, warning) {
                coroutineScope.launch {
                    val comment = viewModel.editPointComment(type, manager)
                    if (comment != null) {
                        eventNotifier?.changePointComment(type, comment)
                    }
                }
            }
        }
    }
}
