/*
 * Runs two custom widgets under Robolectric with the app theme and checks the visibility each one
 * sets on itself and on its child views. The first test takes RecyclerViewLoadingSupport through
 * no adapter, an empty adapter, a filled adapter and setForceShow. The second switches
 * RoutePointView's loading flag on and then off.
 */
package com.priravik.priravik.ui.widgets

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    /**
     * Wraps the Robolectric application in AppTheme, because the widgets read theme attributes
     * when they are built.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * A minimal adapter whose count the test changes by hand. Its views are blank and binding does
     * nothing, because only the count matters here.
     */
    private class Items(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
        override fun getItemCount() = count
    }

    @Test
    fun `a loading list shows its loading view until items come, then its empty view or itself`() {
        val list = RecyclerViewLoadingSupport(context)
        val loading = View(context)
        val empty = View(context)
        list.setLoadingView(loading)
        list.setEmptyView(empty, true)
        // Before any adapter is set, the loading view shows and the list is hidden with INVISIBLE,
        // not GONE.
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.INVISIBLE, list.visibility)

        val items = Items(0)
        list.adapter = items
        // Setting an adapter ends loading. With zero items the empty view shows and the list stays
        // hidden.
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.INVISIBLE, list.visibility)

        items.count = 2
        // The list follows notifyDataSetChanged: once the count is 2, it hides the empty view and
        // shows itself.
        items.notifyDataSetChanged()
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, list.visibility)

        list.setForceShow(true)
        // setForceShow(true) brings the loading view back even though items are present.
        assertEquals(View.VISIBLE, loading.visibility)
    }

    @Test
    fun `a route point whose address is loading shows the spinner in place of its icon, and the icon again after`() {
        val point = RoutePointView(context)
        point.setLoading(true)
        // The spinner and the icon are hidden with INVISIBLE rather than GONE, so each keeps its
        // space in the layout while swapped.
        assertEquals(View.VISIBLE, point.findViewById<View>(R.id.ivAddressLoader).visibility)
        assertEquals(View.INVISIBLE, point.findViewById<View>(R.id.ivAddressIcon).visibility)

        point.setLoading(false)
        assertEquals(View.INVISIBLE, point.findViewById<View>(R.id.ivAddressLoader).visibility)
        assertEquals(View.VISIBLE, point.findViewById<View>(R.id.ivAddressIcon).visibility)
    }
}
