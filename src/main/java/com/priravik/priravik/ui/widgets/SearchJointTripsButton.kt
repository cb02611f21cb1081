package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.JointTripsButtonBinding
import com.priravik.base.R

/** The button that opens the search for joint trips: a card with the number found. */
class SearchJointTripsButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = JointTripsButtonBinding.inflate(LayoutInflater.from(context), this, true)

    fun setButtonClickListener(listener: View.OnClickListener?) = setOnClickListener(listener)

    /** Shows how many joint trips were found; [highlighted] marks the button as selected. */
    fun update(count: Int, highlighted: Boolean) {
        binding.tvText.text = context.getString(R.string.joint_trips_found, count)
        isSelected = highlighted
    }
}
