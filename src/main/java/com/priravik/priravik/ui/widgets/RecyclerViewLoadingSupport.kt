/*
 * Keeps a list, its loading view and its empty view in step: every setter and every adapter change
 * the observer hears ends in updateViews, which works out all three visibilities from the adapter
 * and two flags. On each setAdapter the observer leaves the old adapter and joins the new one.
 */
package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that shows a loading view while it has no adapter (or while forced) and an empty view when
 * its adapter has no items.
 */
open class RecyclerViewLoadingSupport @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var emptyView: View? = null
    private var hideListWhenEmpty = false
    private var loadingView: View? = null
    private var forceShow = false

    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = updateViews()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateViews()
        // Only full changes, inserts and removes alter the item count, so only these refresh the
        // views.
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateViews()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        updateViews()
    }

    fun setEmptyView(view: View?, hideList: Boolean = false) {
        emptyView = view
        hideListWhenEmpty = hideList
        updateViews()
    }

    fun setLoadingView(view: View?) {
        loadingView = view
        updateViews()
    }

    fun setForceShow(force: Boolean) {
        forceShow = force
        updateViews()
    }

    private fun updateViews() {
        val adapter = adapter
        // A missing adapter counts as loading, so the !! below runs only with an adapter set, and
        // forceShow wins over any item count.
        val loading = forceShow || adapter == null
        val empty = !loading && adapter!!.itemCount == 0
        loadingView?.visibility = if (loading) View.VISIBLE else View.GONE
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        // INVISIBLE keeps the list's space in the layout. For example, an adapter with 0 items and
        // hideList false shows the empty view over a still visible list.
        visibility = if (loading || (empty && hideListWhenEmpty)) View.INVISIBLE else View.VISIBLE
    }
}
