/*
 * Shows one text field in a bottom sheet and only reports its text once every listed rule passes.
 * The callers' settings go into the fragment arguments, while the callbacks are held in a plain
 * field. On each button press, the text is checked by validate: the first error found is shown on
 * the layout, and a pass calls onConfirmed and then closes the sheet. Closing the sheet by any
 * route ends in onDismiss.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.core.view.isVisible
import com.priravik.base.R
import app.binding.FragmentEditTextBinding

/**
 * A bottom sheet with one text field: the text is handed to [Callbacks.onConfirmed] once it passes
 * the validators ("notEmpty", "validEmail"); a failing rule shows its error under the field.
 * The callbacks live in a field only, so a recreated sheet has none.
 */
class BottomSheetInputDialog : BottomSheetDialogFragment() {

    /**
     * Only onConfirmed must be implemented, since onDismiss has an empty default.
     */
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
            // Everything stored in the bundle is read back in onCreateView, so it survives
            // recreation in a way the listener does not.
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

    /**
     * Plain show commits normally, so it throws once the manager's state is saved;
     * showAllowingStateLoss is the variant to use there.
     */
    fun present(manager: FragmentManager, tag: String?) = show(manager, tag)

    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // This commit may be dropped if the state is restored later, in which case the sheet is
        // simply not shown.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val binding = FragmentEditTextBinding.inflate(inflater, container, false)
        val input = binding.textInput.apply {
            // When no input class is set, TYPE_CLASS_TEXT is added. For example,
            // TYPE_TEXT_VARIATION_PASSWORD passed alone becomes TYPE_CLASS_TEXT or
            // TYPE_TEXT_VARIATION_PASSWORD, a text password field.
            inputType = args.getInt("inputType").let { if (it and InputType.TYPE_MASK_CLASS == 0) InputType.TYPE_CLASS_TEXT or it else it }
            isSingleLine = args.getBoolean("singleLine")
            setText(args.getString("value"))
        }
        val inputLayout = binding.textLayout.apply { hint = args.getString("hint") }
        binding.actionButton.apply {
            setButtonText(0, args.getString("positiveText") ?: getString(R.string.Ok))
            setOnClickListener {
                val value = input.text?.toString().orEmpty()
                val error = validate(value, args.getStringArrayList("validators").orEmpty())
                // The error is written on every press, so a passing value clears any earlier
                // error.
                inputLayout.error = error
                if (error == null) {
                    listener?.onConfirmed(value)
                    dismiss()
                }
            }
        }
        binding.headerBinding.tvTitle.text = args.getString("title")
        // The header is hidden only when there is no title; an empty title still shows it.
        binding.headerBinding.root.isVisible = args.getString("title") != null
        return binding.root
    }

    /** The error of the first rule [value] breaks, or null when it passes them all. */
    private fun validate(value: String, validators: List<String>): String? = validators.firstNotNullOfOrNull { rule ->
        when {
            // isBlank means whitespace alone counts as empty.
            rule == "notEmpty" && value.isBlank() -> getString(R.string.field_empty)
            // Blank text skips this rule, so the field can stay optional. With ["notEmpty",
            // "validEmail"], "" gives field_empty and "a@" gives input_invalid_email.
            rule == "validEmail" && value.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(value).matches() ->
                getString(R.string.input_invalid_email)
            else -> null
        }
    }

    /**
     * dismiss() after a confirm also lands here, so onDismiss follows onConfirmed as well as a
     * cancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
