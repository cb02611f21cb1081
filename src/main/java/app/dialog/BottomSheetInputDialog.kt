package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.priravik.base.R
import utils.dpToPx

/**
 * A bottom sheet with one text field: the text is handed to [Callbacks.onConfirmed] once it passes
 * the validators ("notEmpty", "validEmail"); a failing rule shows its error under the field.
 * The callbacks live in a field only, so a recreated sheet has none.
 */
class BottomSheetInputDialog : BottomSheetDialogFragment() {

    interface Callbacks {
        fun onConfirmed(value: String)
        fun onDismiss() {}
    }

    private var listener: Callbacks? = null

    companion object {
        /** [masks] are kept with the arguments; no caller passes one yet, so none is applied. */
        fun newInstance(
            title: String?,
            value: String? = null,
            hint: String? = null,
            inputType: Int = InputType.TYPE_CLASS_TEXT,
            validators: List<String> = emptyList(),
            masks: List<String> = emptyList(),
            singleLine: Boolean = true,
            positiveText: String? = null,
            listener: Callbacks? = null,
            cancelable: Boolean = true
        ) = BottomSheetInputDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("value", value)
                putString("hint", hint)
                putInt("inputType", inputType)
                putStringArrayList("validators", ArrayList(validators))
                putStringArrayList("masks", ArrayList(masks))
                putBoolean("singleLine", singleLine)
                putString("positiveText", positiveText)
            }
            isCancelable = cancelable
            this.listener = listener
        }
    }

    fun present(manager: FragmentManager, tag: String?) = show(manager, tag)

    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val padding = context.dpToPx(16)
        val input = TextInputEditText(context).apply {
            inputType = args.getInt("inputType").let { if (it and InputType.TYPE_MASK_CLASS == 0) InputType.TYPE_CLASS_TEXT or it else it }
            isSingleLine = args.getBoolean("singleLine")
            setText(args.getString("value"))
        }
        val inputLayout = TextInputLayout(context).apply {
            hint = args.getString("hint")
            addView(input)
        }
        val confirm = MaterialButton(context).apply {
            text = args.getString("positiveText") ?: getString(R.string.Ok)
            setOnClickListener {
                val value = input.text?.toString().orEmpty()
                val error = validate(value, args.getStringArrayList("validators").orEmpty())
                inputLayout.error = error
                if (error == null) {
                    listener?.onConfirmed(value)
                    dismiss()
                }
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            args.getString("title")?.let { addView(TextView(context).apply { text = it; textSize = 18f }) }
            addView(inputLayout)
            addView(confirm)
        }
    }

    /** The error of the first rule [value] breaks, or null when it passes them all. */
    private fun validate(value: String, validators: List<String>): String? = validators.firstNotNullOfOrNull { rule ->
        when {
            rule == "notEmpty" && value.isBlank() -> getString(R.string.field_empty)
            rule == "validEmail" && value.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(value).matches() ->
                getString(R.string.input_invalid_email)
            else -> null
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
