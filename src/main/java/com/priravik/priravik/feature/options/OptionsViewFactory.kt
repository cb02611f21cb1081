package com.priravik.priravik.feature.options

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.priravik.base.R
import com.priravik.priravik.struct.Option

/**
 * Builds the row of one order option: a check box with the option's name (ticked while the option
 * has a value), its description, and — for an option that asks for details (it has a hint) — a
 * text field for them while it is ticked. Ticking sets or clears the option's value; the details
 * go to [listener].
 */
class OptionsViewFactory(
    private val activity: Activity,
    private val inflater: LayoutInflater,
    private val listener: OptionsViewListener?
) {

    interface OptionsViewListener {
        fun onValueChanged(option: Option, value: String?)
    }

    /**
     * [enabled] is set by the options screen for an option the rider cannot change there (a
     * blocked option, or one not available now): its row is shown but locked. With
     * [checkSelectedState] the box starts ticked when the option already has a value.
     */
    fun createOptionView(parent: ViewGroup, option: Option, enabled: Boolean, checkSelectedState: Boolean): View {
        val view = inflater.inflate(R.layout.item_option, parent, false)
        val check = view.findViewById<CheckBox>(R.id.cbOption)
        val description = view.findViewById<TextView>(R.id.tvOptionDescription)
        val comment = view.findViewById<EditText>(R.id.etOptionComment)

        check.text = option.label(activity)
        check.isChecked = checkSelectedState && option.isSelected
        check.isEnabled = !enabled
        val descriptionText = option.getDescription(activity)
        description.text = descriptionText
        description.visibility = if (descriptionText.isNullOrBlank()) View.GONE else View.VISIBLE

        val asksDetails = !option.getHint().isNullOrBlank()
        comment.hint = option.getHint()
        comment.setText(option.comment)
        comment.isEnabled = !enabled
        comment.visibility = if (asksDetails && check.isChecked) View.VISIBLE else View.GONE

        check.setOnCheckedChangeListener { _, checked ->
            option.setValue(if (checked) "1" else null)
            comment.visibility = if (asksDetails && checked) View.VISIBLE else View.GONE
            listener?.onValueChanged(option, if (checked) comment.text?.toString() else null)
        }
        comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (check.isChecked) listener?.onValueChanged(option, s?.toString())
            }
        })
        return view
    }

    companion object {
        /** Spaces the shown option rows: every one after the first gets 8 dp above it. */
        fun arrange(container: ViewGroup) {
            val margin = (8 * container.resources.displayMetrics.density).toInt()
            var first = true
            for (i in 0 until container.childCount) {
                val child = container.getChildAt(i)
                if (child.visibility == View.GONE) continue
                (child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = if (first) 0 else margin
                first = false
            }
            container.requestLayout()
        }
    }
}
