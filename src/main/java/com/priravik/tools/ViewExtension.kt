package com.priravik.tools

import android.graphics.drawable.Drawable
import android.view.View

/** View helpers shared by the lists and screens. */
object ViewExtension {

    /** Sets [drawable] as the background of [view]; null clears it. */
    @JvmStatic
    fun setBackground(view: View?, drawable: Drawable?) {
        view?.background = drawable
    }

    /** Sets the [visibility] of [view] (View.VISIBLE, INVISIBLE or GONE), only when it changes. */
    @JvmStatic
    fun setVisibility(view: View?, visibility: Int) {
        if (view != null && view.visibility != visibility) {
            view.visibility = visibility
        }
    }
}
