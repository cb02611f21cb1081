/*
 * Base click listener that declares onViewClick for subclasses; onClick itself is left to them.
 */
package ui

import android.view.View

abstract class ViewClickListener: View.OnClickListener {
    abstract fun onViewClick(view: View?)
}
