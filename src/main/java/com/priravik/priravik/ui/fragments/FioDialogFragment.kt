/*
 * Collects a person's name, surname and patronymic in an AlertDialog, with the surname and
 * patronymic fields optionally hidden and with the button labels, message and cancelability all
 * set by the caller. newInstance packs every option into the arguments, and onCreate reads them
 * back, preferring saved state over arguments. onCreateDialog then inflates the form and pre-fills
 * it from those values. Once the dialog is shown, each button gets its own click handler, and the
 * positive one runs validateData before reporting. Without registered Callbacks, each button
 * simply dismisses the dialog.
 */
package com.priravik.priravik.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.orderacar.R
import app.ui.DialogHelper
import app.extensions.ViewUtils

class FioDialogFragment : BaseDialogFragment() {

    /**
     * Bound in onCreateDialog and null before that, which is why every access uses a safe call.
     */
    private var nameEditText: EditText? = null
    private var surnameEditText: EditText? = null
    private var patronymicEditText: EditText? = null

    /**
     * These start as the values from arguments or saved state, and validateData overwrites them
     * with the typed text; onPositiveClick and onSaveInstanceState both use whatever they hold at
     * that moment.
     */
    private var name: String? = null
    private var surname: String? = null
    private var patronymic: String? = null
    private var positiveBtnText: String? = null
    private var negativeBtnText: String? = null
    private var neutralBtnText: String? = null
    private var message: String? = null
    private var hideSurname: Boolean = false
    private var hidePatronymic: Boolean = false
    /**
     * Keeps cancelability so it can be written back in onSaveInstanceState; onCreate defaults it
     * to true when the key is absent.
     */
    private var mIsCancelable: Boolean = false

    /**
     * Set only through setCallbacks and never saved, so after the fragment is recreated it stays
     * null until the caller sets it again.
     */
    interface Callbacks {
        fun onPositiveClick(name: String?, surname: String?, patronymic: String?)
        fun onNegativeClick()
        fun onNeutralClick()
    }

    private var callbacks: Callbacks? = null

    /**
     * Reads all three fields before checking any of them, so the stored values change even when
     * validation fails. Name is always required, surname only while it is shown, and patronymic is
     * never checked. For example, name "Anna" with a blank surname and hideSurname true returns
     * true.
     */
    private fun validateData(): Boolean {
        name = nameEditText?.text?.toString()
        surname = surnameEditText?.text?.toString()
        patronymic = patronymicEditText?.text?.toString()

        // Checks run in order and the first failure returns, so at most one field gets an error
        // and the focus.
        if (name.isNullOrBlank()) {
            nameEditText?.error = getString(R.string.field_empty)
            nameEditText?.requestFocus()
            return false
        }

        if (surname.isNullOrBlank() && !hideSurname) {
            surnameEditText?.error = getString(R.string.field_empty)
            surnameEditText?.requestFocus()
            return false
        }

        return true
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins, so values read by validateData before recreation replace the
        // originals; with neither bundle present, arguments!! throws.
        val bundle: Bundle = savedInstanceState ?: arguments!!
        name = bundle.getString(EXTRA_NAME)
        surname = bundle.getString(EXTRA_SURNAME)
        patronymic = bundle.getString(EXTRA_PATRONYMIC)
        hideSurname = bundle.getBoolean(EXTRA_HIDE_SURNAME)
        hidePatronymic = bundle.getBoolean(EXTRA_HIDE_PATRONYMIC)
        positiveBtnText = bundle.getString(EXTRA_POSITIVE_BUTTON)
        negativeBtnText = bundle.getString(EXTRA_NEGATIVE_BUTTON)
        neutralBtnText = bundle.getString(EXTRA_NEUTRAL_BUTTON)
        message = bundle.getString(EXTRA_MESSAGE)
        mIsCancelable = bundle.getBoolean(EXTRA_IS_CANCELABLE, true)
        // Sets the fragment's own cancelable flag, and onCreateDialog passes the same value to the
        // builder.
        isCancelable = mIsCancelable
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires an attached activity, because the !! throws otherwise.
        val builder = AlertDialog.Builder(activity!!, R.style.PriravikDialogTheme)
        val layoutInflater = activity!!.layoutInflater
        // Inflated without a parent, since the builder hosts the view through setView.
        val dialogView = layoutInflater.inflate(R.layout.dialog_fio, null, false)

        nameEditText = dialogView.findViewById(R.id.name_editText)
        surnameEditText = dialogView.findViewById(R.id.surname_editText)
        patronymicEditText = dialogView.findViewById(R.id.patronymic_editText)

        ViewUtils.applyTypeface(nameEditText, surnameEditText, patronymicEditText)

        dialogView.findViewById<TextInputLayout>(R.id.name_layout).typeface = ViewUtils.defaultTypeface
        dialogView.findViewById<TextInputLayout>(R.id.surname_layout).typeface = ViewUtils.defaultTypeface
        dialogView.findViewById<TextInputLayout>(R.id.patronymic_layout).typeface = ViewUtils.defaultTypeface

        // GONE also removes the hidden field's space from the layout.
        dialogView.findViewById<View>(R.id.surname_layout).visibility = if (hideSurname) View.GONE else View.VISIBLE
        dialogView.findViewById<View>(R.id.patronymic_layout).visibility = if (hidePatronymic) View.GONE else View.VISIBLE

        builder.setView(dialogView)

        // Only non-blank values are pre-filled. The hint animation is turned off first so the
        // label does not animate when text is set, and the cursor is placed after the text.
        if (!name.isNullOrBlank()) {
            dialogView.findViewById<TextInputLayout>(R.id.name_layout).isHintAnimationEnabled = false
            nameEditText?.setText(name)
            nameEditText?.setSelection(name!!.length)
        }

        if (!surname.isNullOrBlank()) {
            dialogView.findViewById<TextInputLayout>(R.id.surname_layout).isHintAnimationEnabled = false
            surnameEditText?.setText(surname)
            surnameEditText?.setSelection(surname!!.length)
        }

        if (!patronymic.isNullOrBlank()) {
            dialogView.findViewById<TextInputLayout>(R.id.patronymic_layout).isHintAnimationEnabled = false
            patronymicEditText?.setText(patronymic)
            patronymicEditText?.setSelection(patronymic!!.length)
        }

        message?.let { builder.setMessage(it) }

        // A null or blank label leaves that button out. The listener is null here because the real
        // handler is attached on show.
        if (!positiveBtnText.isNullOrBlank()) {
            builder.setPositiveButton(positiveBtnText, null)
        }

        if (!negativeBtnText.isNullOrBlank()) {
            builder.setNegativeButton(negativeBtnText, null)
        }

        if (!neutralBtnText.isNullOrBlank()) {
            builder.setNeutralButton(neutralBtnText, null)
        }

        builder.setCancelable(mIsCancelable)
        val dialog = builder.create()
        // Button listeners are replaced after showing so the dialog stays open when validation fails
        dialog.setOnShowListener {
            val alertDialog = it as AlertDialog

            val btn1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            btn1?.setOnClickListener {
                if (validateData()) {
                    // onPositiveClick returns Unit, which is never null, so the dialog dismisses
                    // itself only when no callbacks are set; otherwise closing it is left to the
                    // callback.
                    callbacks?.onPositiveClick(name, surname, patronymic) ?: dialog.dismiss()
                }
            }

            val btn2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            btn2?.setOnClickListener { callbacks?.onNegativeClick() ?: dialog.dismiss() }

            val btn3 = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            btn3?.setOnClickListener { callbacks?.onNeutralClick() ?: dialog.dismiss() }
        }
        DialogHelper.applyDialogFonts(dialog)

        return dialog
    }

    /**
     * Writes the same keys that newInstance uses, so onCreate reads both bundles the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_NAME, name)
        outState.putString(EXTRA_SURNAME, surname)
        outState.putString(EXTRA_PATRONYMIC, patronymic)
        outState.putBoolean(EXTRA_HIDE_SURNAME, hideSurname)
        outState.putBoolean(EXTRA_HIDE_PATRONYMIC, hidePatronymic)
        outState.putString(EXTRA_POSITIVE_BUTTON, positiveBtnText)
        outState.putString(EXTRA_NEGATIVE_BUTTON, negativeBtnText)
        outState.putString(EXTRA_NEUTRAL_BUTTON, neutralBtnText)
        outState.putString(EXTRA_MESSAGE, message)
        outState.putBoolean(EXTRA_IS_CANCELABLE, mIsCancelable)
    }

    /**
     * Call after newInstance; the reference is not kept across recreation.
     */
    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val EXTRA_NAME = "EXTRA_NAME"
        private const val EXTRA_SURNAME = "EXTRA_SURNAME"
        private const val EXTRA_PATRONYMIC = "EXTRA_PATRONYMIC"
        private const val EXTRA_HIDE_SURNAME = "EXTRA_HIDE_SURNAME"
        private const val EXTRA_HIDE_PATRONYMIC = "EXTRA_HIDE_PATRONYMIC"
        private const val EXTRA_POSITIVE_BUTTON = "EXTRA_POSITIVE_BUTTON"
        private const val EXTRA_NEGATIVE_BUTTON = "EXTRA_NEGATIVE_BUTTON"
        private const val EXTRA_NEUTRAL_BUTTON = "EXTRA_NEUTRAL_BUTTON"
        private const val EXTRA_MESSAGE = "EXTRA_MESSAGE"
        private const val EXTRA_IS_CANCELABLE = "EXTRA_IS_CANCELABLE"

        /**
         * All options go into arguments so that the system can rebuild the fragment with them.
         */
        fun newInstance(name: String?,
                        surname: String?,
                        patronymic: String?,
                        hideSurname: Boolean,
                        hidePatronymic: Boolean,
                        positiveBtnText: String?,
                        negativeBtnText: String?,
                        neutralBtnText: String?,
                        message: String?,
                        isCancelable: Boolean): FioDialogFragment {

            val bundle = Bundle()
            bundle.putString(EXTRA_NAME, name)
            bundle.putString(EXTRA_SURNAME, surname)
            bundle.putString(EXTRA_PATRONYMIC, patronymic)
            bundle.putBoolean(EXTRA_HIDE_SURNAME, hideSurname)
            bundle.putBoolean(EXTRA_HIDE_PATRONYMIC, hidePatronymic)
            bundle.putString(EXTRA_POSITIVE_BUTTON, positiveBtnText)
            bundle.putString(EXTRA_NEGATIVE_BUTTON, negativeBtnText)
            bundle.putString(EXTRA_NEUTRAL_BUTTON, neutralBtnText)
            bundle.putString(EXTRA_MESSAGE, message)
            bundle.putBoolean(EXTRA_IS_CANCELABLE, isCancelable)

            val fragment = FioDialogFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
