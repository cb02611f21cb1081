package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.priravik.base.R

/** The button that opens the search for joint trips. */
class SearchJointTripsButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    fun setButtonClickListener(listener: View.OnClickListener?) = setOnClickListener(listener)

    /** Shows how many joint trips were found; [highlighted] marks the button as selected. */
    fun update(count: Int, highlighted: Boolean) {
        text = context.getString(R.string.joint_trips_found, count)
        isSelected = highlighted
    }
}
