/*
 * Shows a dialog that collects a contact name and phone number and reports the result through
 * Callbacks. The fields can be prefilled from the arguments or from saved state, or from a contact
 * chosen in the system picker. Build it with newInstance, then call setCallbacks and, if needed,
 * setPhoneFormatter. onCreate copies the bundle into fields, onCreateDialog builds the views from
 * them, and the picker result writes straight into the edit texts. The confirm button checks both
 * fields before it dismisses the dialog and calls onConfirm.
 */
package app.emergency

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.google.android.material.textfield.TextInputLayout
import com.priravik.base.R
import com.priravik.priravik.feature.phones.PhoneEditText
import com.priravik.priravik.feature.phones.PhoneFormatter
import app.dialog.LoggingDialogFragment
import app.ui.DialogHelper
import app.ui.FontManager
import utils.DialogButtonCallback
import utils.DialogButtonsHelper
import utils.ThreadUtils

class AddContactDialog : LoggingDialogFragment() {

  /**
   * These hold the creation arguments, or the saved state after recreation, and are read once when
   * the dialog is built.
   */
  private var message: String? = null
    private var name: String? = null
    private var phone: String? = null
    private var positiveButton: String? = null
    private var negativeButton: String? = null

    /**
     * Neither callbacks nor phoneFormatter goes into the bundle, so after recreation they stay
     * null until set again; the callbacks?. calls then do nothing, and the formatter falls back to
     * a default PhoneFormatter.
     */
    private var callbacks: Callbacks? = null
    private var phoneFormatter: PhoneFormatter? = null

    private lateinit var etNameContact: EditText
    private lateinit var etPhoneContact: PhoneEditText
    /**
     * Registered in onAttach and unregistered in onDetach; null before the first attach.
     */
    private var pickContactLauncher: ActivityResultLauncher<Intent>? = null

    interface Callbacks {
        fun onConfirm(name: String, phone: String)

        fun onNegativeClick()

        fun onDismiss()
    }

    fun setCallbacks(_callbacks: Callbacks) {
        this.callbacks = _callbacks
    }

    fun setPhoneFormatter(_phoneFormatter: PhoneFormatter) {
        this.phoneFormatter = _phoneFormatter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration has to happen before the fragment is created, and onAttach runs before
        // onCreate, so the launcher exists before the picker icon can be tapped.
        pickContactLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) { result ->
                onContactPicked(result)
            }
    }

    override fun onDetach() {
        super.onDetach()
        pickContactLauncher?.unregister()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the creation arguments
        val args = (savedInstanceState ?: arguments)!!
        // A key missing from the bundle leaves its field null; a null name, phone or message is
        // simply not shown.
        message = args.getString(EXTRA_MESSAGE)
        name = args.getString(EXTRA_NAME)
        phone = args.getString(EXTRA_PHONE)
        positiveButton = args.getString(EXTRA_POSITIVE_BUTTON)
        negativeButton = args.getString(EXTRA_NEGATIVE_BUTTON)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), R.style.PriravikDialogTheme)
        val inflater = requireActivity().layoutInflater

        val contentView = inflater.inflate(R.layout.dialog_add_contact, null, false)
        etNameContact = contentView.findViewById(R.id.etContactName)
        etPhoneContact = contentView.findViewById(R.id.etContactPhone)
        // Without an injected formatter, a new default PhoneFormatter is used.
        val formatter = phoneFormatter ?: PhoneFormatter()

        etPhoneContact.setPhoneFormatter(formatter)

        val tilName = contentView.findViewById<TextInputLayout>(R.id.tilContactName)
        val tilPhone = contentView.findViewById<TextInputLayout>(R.id.tilContactPhone)

        // Tapping the phone field's end icon opens the contact picker.
        tilPhone.setEndIconOnClickListener(this::onPhoneIconClick)

        FontManager.applyFontsToViews(tilName, etNameContact, tilPhone, etPhoneContact)
        builder.setView(contentView)

        // Hint animation is turned off before setText, so the floating label is already in place
        // when the dialog opens with a value.
        name.let {
            if (!it.isNullOrBlank()) {
                tilName.isHintAnimationEnabled = false
                etNameContact.setText(it)
                // Puts the cursor after the restored text; runCatching drops any exception, so a
                // bad selection index cannot stop the dialog from being built.
                runCatching {
                    etNameContact.setSelection(it.length)
                }
            }
        }

        phone.let {
            if (!it.isNullOrBlank()) {
                tilPhone.isHintAnimationEnabled = false
                etPhoneContact.setText(it)
                runCatching {
                    etPhoneContact.setSelection(it.length)
                }
            }
        }

        message?.let { builder.setMessage(it) }
        val dialog = builder.create()

        val buttonCallback =
            object : DialogButtonCallback {
                // Checks the name first and then the phone, and focuses the first blank field with
                // an error; it only dismisses and confirms when both fields hold non-blank text.
                override fun onPositiveClick(di: DialogInterface?) {
                    val name = etNameContact
                    if (name.text.isNullOrBlank()) {
                        name.error = getString(R.string.field_empty)
                        name.requestFocus()
                    } else {
                        val phone = etPhoneContact
                        if (phone.text.isNullOrBlank()) {
                            phone.error = getString(R.string.field_empty)
                            phone.requestFocus()
                        } else {
                            di?.dismiss()
                            // The phone is passed as the field's interPhone value, not its raw
                            // text.
                            callbacks?.onConfirm(
                                etNameContact.text.toString(),
                                etPhoneContact.interPhone,
                            )
                        }
                    }
                }

                override fun onNegativeClick(di: DialogInterface?) {
                    di?.dismiss()
                    callbacks?.onNegativeClick()
                }

                override fun onDefaultClick(di: DialogInterface?) {
                    di?.dismiss()
                }
            }
        // The buttons live in the inflated layout's llDialogButtons container, not in the
        // AlertDialog's own buttons; no neutral button is shown.
        DialogButtonsHelper.setupButtons(
            alertDialog = dialog,
            buttons = contentView.findViewById(R.id.llDialogButtons),
            positiveText = positiveButton,
            negativeText = negativeButton,
            neutralText = null,
            callback = buttonCallback,
        )

        DialogHelper.applyDialogFonts(dialog)
        return dialog
    }

    // The picked phone always replaces the input; the name is only filled in when still empty
    private fun onContactPicked(result: ActivityResult) {
        // A cancelled pick, missing result data or an unparsed contact all leave both fields
        // unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            if (intent != null) {
                val parsedContact = ThreadUtils.parseContact(requireContext(), intent)
                if (parsedContact != null) {
                    val phone = parsedContact.first
                    if (!phone.isNullOrBlank()) {
                        etPhoneContact.setText(phone)
                    }
                    val name = parsedContact.second
                    if (!name.isNullOrBlank() && etNameContact.text.isNullOrBlank()) {
                        etNameContact.setText(name)
                    }
                }
            }
        }
    }

    /**
     * Any exception thrown while launching the picker is swallowed, and the tap does nothing.
     */
    private fun onPhoneIconClick(v: View) =
        runCatching {
            val intent = Intent(Intent.ACTION_PICK)
            // This is the MIME type of the contacts phone-number directory, so the picker lists
            // phone entries.
            intent.type = "vnd.android.cursor.dir/phone_v2"
            pickContactLauncher?.launch(intent)
        }.getOrDefault(Unit)

    /**
     * Saves the current field text instead of the original arguments, so edits survive recreation:
     * onCreate reads these keys back and onCreateDialog refills the fields.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_MESSAGE, message)
        outState.putString(EXTRA_NAME, etNameContact.text.toString())
        outState.putString(EXTRA_PHONE, etPhoneContact.text.toString())
        outState.putString(EXTRA_POSITIVE_BUTTON, positiveButton)
        outState.putString(EXTRA_NEGATIVE_BUTTON, negativeButton)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    /**
     * Runs on every dismissal, including confirm, negative and default clicks, so onDismiss
     * follows onConfirm or onNegativeClick as well.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callbacks?.onDismiss()
    }

    companion object {
        /**
         * Packs the values under the same keys that onCreate and onSaveInstanceState use, so both
         * paths share one format.
         */
        fun newInstance(
            message: String?,
            name: String?,
            phone: String?,
            positiveButton: String?,
            negativeButton: String?,
        ) = AddContactDialog().apply {
            arguments =
                bundleOf(
                    EXTRA_MESSAGE to message,
                    EXTRA_NAME to name,
                    EXTRA_PHONE to phone,
                    EXTRA_POSITIVE_BUTTON to positiveButton,
                    EXTRA_NEGATIVE_BUTTON to negativeButton,
                )
        }
    }
}

/**
 * Private bundle keys shared by the creation arguments and the saved instance state.
 */
private const val EXTRA_MESSAGE = "extra_message"
private const val EXTRA_NAME = "extra_name"
private const val EXTRA_PHONE = "extra_phone"
private const val EXTRA_POSITIVE_BUTTON = "extra_positive_button"
private const val EXTRA_NEGATIVE_BUTTON = "extra_negative_button"
