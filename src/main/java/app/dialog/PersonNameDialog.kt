/*
 * Shows a bottom sheet with up to three text inputs, for name, surname and patronymic, each driven
 * by a FormField, plus an action button that validates the inputs and submits them. newInstance
 * puts the message, the fields, the cancel flag and the button label into the arguments. onCreate
 * inflates the layout and binds it from those arguments, setupDialog puts the layout into the
 * dialog and configures the BottomSheetBehavior, and the show listener from onCreateDialog expands
 * the sheet. Submits, cancels, field errors and detaching are reported through
 * PersonNameCallbacks, whose methods other than onSubmit do nothing by default.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.binding.PersonNameBinding
import app.extensions.hide
import app.extensions.isTrue
import app.extensions.orFalse
import app.extensions.setVisible
import app.ui.FontManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.priravik.base.R
import com.priravik.priravik.struct.FormField
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.AbsTextWatcher

class PersonNameDialog : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(
            message: String?,
            name: FormField?,
            surname: FormField?,
            patronymic: FormField?,
            cancelable: Boolean?,
            actionButton: String?,
            callbacks: PersonNameCallbacks?
        ): PersonNameDialog {
            return PersonNameDialog().apply {
                // Callbacks are held only in a field, so an instance recreated from its arguments
                // has none, and every callbacks?. call on it does nothing.
                setCallbacks(callbacks)
                arguments = Bundle().apply {
                    putString(EXTRA_MESSAGE, message)
                    putParcelable(EXTRA_NAME, name?.copy())
                    putParcelable(EXTRA_SURNAME, surname?.copy())
                    putParcelable(EXTRA_PATRONYMIC, patronymic?.copy())
                    putBoolean(EXTRA_CANCELABLE, cancelable.orFalse())
                    putString(EXTRA_ACTION_BUTTON, actionButton)
                }
            }
        }

        private const val EXTRA_MESSAGE = "extraMessage"
        private const val EXTRA_NAME = "extraName"
        private const val EXTRA_SURNAME = "extraSurname"
        private const val EXTRA_PATRONYMIC = "extraPatronymic"
        private const val EXTRA_ACTION_BUTTON = "extraActionButton"
        private const val EXTRA_CANCELABLE = "extraCancelable"
    }

    interface PersonNameCallbacks {
        fun onSubmit(name: String?, surname: String?, patronymic: String?)
        fun onCancelled() = Unit
        fun onFieldError(field: FormField?) = Unit
        fun onDismiss() = Unit
    }

    private var callbacks: PersonNameCallbacks? = null

    fun setCallbacks(callbacks: PersonNameCallbacks?) {
        this.callbacks = callbacks
    }

    private var behavior: BottomSheetBehavior<*>? = null

    lateinit var binding: PersonNameBinding

    private var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        @SuppressLint("SwitchIntDef")
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> {
                    behavior?.removeBottomSheetCallback(this)
                    dismissAllowingStateLoss()
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    @SuppressLint("PrivateResource")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

        // The binding is inflated here, with no parent, because setupDialog later sets
        // binding.root as the dialog's content.
        binding = PersonNameBinding.inflate(LayoutInflater.from(context), null, false)
        isCancelable = arguments?.getBoolean(EXTRA_CANCELABLE).orFalse()
        val b = binding
        b.header.tvTitle.apply {
            text = arguments?.getString(EXTRA_MESSAGE)
            // The header is visible only when the message is non-empty, so a null or empty message
            // hides it.
            setVisible(text?.isNotEmpty() ?: false)
        }

        // Each input is bound from its own argument, and an input whose FormField is missing is
        // hidden entirely.
        bindField(b.tilName, b.etName, arguments?.getParcelable(EXTRA_NAME))
        bindField(b.tilSurname, b.etSurname, arguments?.getParcelable(EXTRA_SURNAME))
        bindField(b.tilPatronymic, b.etPatronymic, arguments?.getParcelable(EXTRA_PATRONYMIC))

        // Index 0 holds the label of the single button; without a label argument it falls back to
        // the Ok string.
        b.btnAction.setButtonText(0, arguments?.getString(EXTRA_ACTION_BUTTON) ?: getString(R.string.Ok))

        b.btnAction.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                // The fields are checked in the order name, surname, patronymic, and && stops at
                // the first failure, so each tap shows and focuses only one error. For example, if
                // both a required name and a required surname are empty, only the name is marked.
                if (isFieldValid(b.tilName, b.etName, arguments?.getParcelable(EXTRA_NAME)) &&
                    isFieldValid(b.tilSurname, b.etSurname, arguments?.getParcelable(EXTRA_SURNAME)) &&
                    isFieldValid(b.tilPatronymic, b.etPatronymic, arguments?.getParcelable(EXTRA_PATRONYMIC))
                ) {
                    // Hidden or absent inputs are still read, so their current text is passed too,
                    // which is empty if it was never set.
                    callbacks?.onSubmit(
                        b.etName.text.toString(),
                        b.etSurname.text.toString(),
                        b.etPatronymic.text.toString()
                    )
                    dismissAllowingStateLoss()
                }
            }
        })

        FontManager.setMedium(binding.header.tvTitle)
        FontManager.applyFontsToViews(b.tilName, b.etName, b.tilSurname, b.etSurname, b.tilPatronymic, b.etPatronymic)
    }

    @SuppressLint("PrivateResource")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
            .apply {
                // Expanding on show skips the collapsed peek state; setupDialog assigns behavior
                // before the dialog is shown.
                setOnShowListener {
                    behavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        try {
            // This fragment has no onCreateView, so the view is put into the dialog by hand; its
            // parent is then the sheet container, whose layout params carry the
            // BottomSheetBehavior.
            dialog.setContentView(binding.root)

            // A parent or layout params of another type makes the cast throw, and the catch then
            // closes the dialog. A null behavior passes through and is stored as null.
            binding.root.parent.let { it as View }.layoutParams.let { it as CoordinatorLayout.LayoutParams }.run {
                (this.behavior as BottomSheetBehavior<*>?)
                        ?.apply {
                            isHideable = true
                            skipCollapsed = true
                            isFitToContents = true
                            addBottomSheetCallback(bottomSheetCallback)
                        }
            }.also {
                behavior = it
            }
        } catch (e: Throwable) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Fires only when the user cancels, for example with back or an outside tap, which
        // isCancelable false blocks; a submit closes the dialog without calling this.
        callbacks?.onCancelled()
    }

    override fun onDetach() {
        super.onDetach()
        // onDismiss is reported when the fragment detaches, not when the dialog closes, and only
        // before the reference is dropped.
        callbacks?.onDismiss()
        callbacks = null
    }

    /**
     * Prefills the input and moves the cursor to the end, with setSelection wrapped in runCatching
     * so that a failure there does not stop the rest of the binding. A required field gets " *"
     * appended to its hint, and the input's visibility follows field.visible.
     */
    private fun bindField(layout: TextInputLayout, editText: TextInputEditText, field: FormField?) {
        if (field == null)
            layout.hide()
        else {
            // The watcher is added before setText, so the prefill itself runs the watcher too.
            editText.addTextChangedListener(ClearErrorWatcher(layout))
            editText.setText(field.value)
            runCatching {
                editText.setSelection(editText.text?.length ?: 0)
            }

            if (field.required.isTrue())
                layout.hint = "${layout.hint} *"

            layout.setVisible(field.visible.isTrue())
        }
    }

    /**
     * Hidden or absent fields always pass. A visible required field fails only when its text is
     * empty, so a single space counts as filled in. On failure the input shows the empty-field
     * error with no icon, takes focus, and the field is reported through onFieldError.
     */
    private fun isFieldValid(
        inputLayout: TextInputLayout,
        inputEditText: TextInputEditText,
        formField: FormField?
    ): Boolean {
        if (formField == null || !formField.visible.isTrue())
            return true

        val value = inputEditText.text.toString()
        return when {
            formField.required && value.isEmpty() -> {
                inputLayout.errorIconDrawable = null
                inputLayout.error = getString(R.string.field_empty)
                inputLayout.isErrorEnabled = true
                inputLayout.requestFocus()
                callbacks?.onFieldError(formField)
                false
            }
            else -> true
        }
    }

    /**
     * Any edit removes the error set by isFieldValid, so the message disappears as soon as the
     * user types.
     */
    private class ClearErrorWatcher(private val layout: TextInputLayout) : AbsTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            layout.error = null
            layout.isErrorEnabled = false
        }
    }
}
