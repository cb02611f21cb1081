/*
 * Insets callback that sets the view's bottom padding to the given padding rect's bottom plus the
 * system bars' bottom inset, and returns the same insets object.
 */
package com.priravik.priravik.feature.splash

import android.graphics.Rect
import android.view.View
import app.extensions.ViewUtils
import androidx.core.view.WindowInsetsCompat

internal object SystemBarsInsetsListener : (View, WindowInsetsCompat, Rect) -> WindowInsetsCompat {
  override fun invoke(view: View, insets: WindowInsetsCompat, padding: Rect): WindowInsetsCompat {
    val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

    ViewUtils.setBottomPadding(view, padding.bottom + systemBarsInsets.bottom)

    return insets
  }
}
