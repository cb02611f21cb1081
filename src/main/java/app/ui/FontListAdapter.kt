package app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter

/** A dialog's list adapter whose rows get the app's fonts. */
class FontListAdapter(private val adapter: ListAdapter) : ListAdapter by adapter {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        adapter.getView(position, convertView, parent).also { FontManager.applyFontsRecursively(it) }
}
