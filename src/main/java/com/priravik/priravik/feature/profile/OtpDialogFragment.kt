/*
 * A dialog fragment that collects a four-character code and hands it to an OtpListener.
 * newInstance stores the title and message in the arguments. onCreateDialog inflates the binding,
 * builds the AlertDialog, wires Send and Cancel through DialogButtonsHelper, and fills in texts
 * and fonts. Send calls the listener and dismisses only when the text is exactly four characters
 * long; otherwise the dialog stays open. onResume focuses the code field and opens the keyboard.
 * The listener is a plain field and is not kept in the arguments, so a recreated instance has no
 * listener until setListener is called again.
 */
package com.priravik.priravik.feature.profile

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.priravik.base.R
import app.extensions.showKeyboard
import app.dialog.LoggingDialogFragment
import app.ui.DialogHelper
import app.ui.FontManager
import utils.DialogButtonCallback
import utils.DialogButtonsHelper
import viewbinding.DatePickerDialog

class OtpDialogFragment : LoggingDialogFragment() {
    /**
     * Set in onCreateDialog and cleared in onDestroyView, which is why every access uses ?. on it.
     */
    private var binding: DatePickerDialog? = null
    private var listener: OtpListener? = null

    interface OtpListener {
        fun onOtpEntered(otp: String)
    }

    companion object {
        /**
         * A null or blank title is stored as is, and onCreateDialog then hides the title view.
         */
        fun newInstance(title: String?, message: String?): OtpDialogFragment {
            val arguments = Bundle()
            arguments.putString("title_extra", title)
            arguments.putString("message_extra", message)
            val instance = OtpDialogFragment()
            instance.arguments = arguments
            return instance
        }
    }

    fun setListener(listener: OtpListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DatePickerDialog.inflate(LayoutInflater.from(requireActivity()))
        val dialog: AlertDialog = AlertDialog.Builder(requireActivity(), R.style.PriravikDialogTheme).setView(binding?.root).create()
        DialogButtonsHelper.setupButtons(dialog, binding?.buttons?.root,
                // Send is the positive button (it submits the code), Cancel the negative one.
                negativeText = requireContext().getString(R.string.Cancel),
                positiveText = getString(R.string.send),
                callback = object : DialogButtonCallback {

                    override fun onPositiveClick(dialogInterface: DialogInterface?) {
                        // A missing binding or missing text gives "", which fails the length check
                        // below.
                        val otp = binding?.otpView?.text?.toString() ?: ""
                        // Only the length is checked, not the characters: "12a4" is accepted.
                        // "123" keeps the dialog open with no message shown.
                        if (otp.length == 4) {
                            listener?.onOtpEntered(otp)
                            dialogInterface?.dismiss()
                        }
                    }

                    override fun onNegativeClick(dialogInterface: DialogInterface?) {
                        dialogInterface?.dismiss()
                    }
                }
        )
        val titleExtra = arguments?.getString("title_extra")
        binding?.let {
            with(it.titleView) {
                // A blank title such as "  " also hides the view; its text is still set.
                visibility = if (titleExtra?.isNotBlank() == true) View.VISIBLE else View.GONE
                this.text = titleExtra
            }
        }

        binding?.messageView?.text = arguments?.getString("message_extra")
        DialogHelper.applyDialogFonts(dialog)
        arrayOf(binding?.titleView).run {
            FontManager.setBold(*this)
        }

        // These per-view font calls run after applyDialogFonts, so they are the last fonts set on
        // these views.
        arrayOf(binding?.messageView, binding?.otpView).run {
            FontManager.setRegular(*this)
        }
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, onPositiveClick reads no text, so Send gets "" and does nothing.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        binding?.otpView?.let {
            // post defers the focus and keyboard calls to a later pass of the UI thread. binding
            // is read again inside because it may have been cleared by then.
            it.post {
                binding?.otpView?.requestFocus()
                showKeyboard(this@OtpDialogFragment, binding?.otpView)
            }
        }
    }
}
