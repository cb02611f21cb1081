package com.priravik.priravik.feature.route

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.route_meta.RoutePoint
import comment.CommentDialog
import app.routepoint.model.RoutePointContent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import ui.meetpoint.MeetPointDialog

/**
 * Contract for the route editor's state and edits. Observers get read-only LiveData, and
 * subclasses decide how each value is produced and updated.
 */
abstract class EditRouteViewModel: CoroutineViewModel() {
    abstract val selectedIndex: LiveData<Int>
    abstract val hasChanges: LiveData<Boolean>
    abstract val loadingState: LiveData<Boolean>
    abstract val routeState: LiveData<RoutePointContent>
    abstract val messagePair: LiveData<Pair<CharSequence, CharSequence>>
    abstract val addEnabled: LiveData<Boolean>
    abstract val progressVisible: LiveData<Boolean>
    abstract val distance: LiveData<CharSequence>
    abstract val routeTitle: LiveData<CharSequence>
    abstract val allowAdding: LiveData<Boolean>
    abstract val routeHeader: LiveData<Pair<CharSequence, CharSequence>>

    abstract suspend fun getSubtitleText(context: Context?): String?

    abstract suspend fun resolvePointPlace(point: RoutePoint?): CommentDialog?
    abstract suspend fun createEditDialog(callbacks: EditRouteDialog.EditRouteDialogCallbacks?): EditRouteDialog?
    abstract suspend fun getPointChangeWarning(index: Int?): CharSequence?
    abstract suspend fun pickMeetPoint(index: Int, defaultMeetHint: String, callbacks: MeetPointDialog.Listener): MeetPointDialog
    /**
     * With title omitted, the search screen's title comes from the point's meta or position.
     */
    abstract suspend fun buildPointArgs(context: Context?, position: Int, title: String? = null): Bundle
    abstract suspend fun setRoutePointComment(index: Int, text: String?)
    abstract suspend fun isRouteValid(): Boolean
    abstract suspend fun sendRouteContact(sender: Boolean, name: String?, phone: String?)
    /**
     * Takes the start and end indices of a whole move, in the same form the dialog reports them.
     */
    abstract suspend fun movePoint(fromIndex: Int, toIndex: Int)
    abstract suspend fun removePoint(index: Int)

    /** Whether the route has stops between the start and the last point (more than one destination filled). */
    fun hasIntermediatePoints(): Boolean = (selectedIndex.value ?: 0) > 1

    /**
     * Opens the editor of the whole route (all stops) over [fragmentManager]; the points moved and
     * removed there are moved and removed on the route, its button closes it; a point tapped there closes it and goes
     * to [openPoint].
     */
    suspend fun openRouteEditor(fragmentManager: FragmentManager, openPoint: (Int) -> Unit = {}) {
        var dialog: EditRouteDialog? = null
        dialog = createEditDialog(object : EditRouteDialog.EditRouteDialogCallbacks {
            override fun onConfirm() {
                dialog?.dismiss()
            }

            override fun onPointClicked(index: Int) {
                dialog?.dismiss()
                openPoint(index)
            }

            override fun onPointMoved(fromPosition: Int, toPosition: Int) {
                launch { movePoint(fromPosition, toPosition) }
            }

            override fun onPointRemoved(index: Int) {
                launch { removePoint(index) }
            }
        })
        dialog?.show(fragmentManager, "edit_route")
    }

    /**
     * Lets the user pick the meet point (the comment chip) of point [index]. The choice is stored
     * with [setRoutePointComment] and returned; null when the dialog closes without a choice.
     */
    suspend fun editPointComment(index: Int, fragmentManager: FragmentManager): String? {
        val result = CompletableDeferred<String?>()
        val dialog = pickMeetPoint(index, "", object : MeetPointDialog.Listener {
            override fun onMeetPointSelected(point: Int, meetPoint: String, title: String?, hint: String?) {
                result.complete(meetPoint)
            }
        })
        dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) result.complete(null)
        })
        dialog.show(fragmentManager, "meet_point")
        val comment = result.await()
        if (comment != null) setRoutePointComment(index, comment)
        return comment
    }
}
