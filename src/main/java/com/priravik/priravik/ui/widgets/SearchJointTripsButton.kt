package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.priravik.base.R

/** The button that opens the search for joint trips. */
class SearchJointTripsButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    fun setButtonClickListener(listener: OnClickListener?) {
        setOnClickListener(listener)
    }

    /** How many joint trips go the same way; a highlighted button stands out (selected state). */
    fun update(count: Int, highlighted: Boolean) {
        text = if (count > 0) {
            context.getString(R.string.joint_trips_found, count)
        } else {
            context.getString(R.string.layout_label_b_search_joint_trips)
        }
        isSelected = highlighted
    }
}
