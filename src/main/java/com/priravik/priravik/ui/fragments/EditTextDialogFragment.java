/*
 * Shows an AlertDialog with one text field and up to three buttons, configured entirely from a
 * Bundle that newInstance builds. onCreate reads the Bundle, taking saved state first and
 * arguments otherwise. onCreateDialog builds the view from those fields, and DialogShowListener
 * attaches the button handlers once the dialog is shown. Every button, cancel and dismiss event
 * reaches Callbacks with listenerId, so one host can tell several dialogs apart, and the positive
 * button checks the text against checkFlags before reporting.
 */
package com.priravik.priravik.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.orderacar.R;
import com.priravik.priravik.utils.ui.DialogStyler;
import app.extensions.ViewUtils;

public class EditTextDialogFragment extends BaseDialogFragment {

    private String textHint;
    /**
     * Holds only the initial text. What the user types is never copied back here, so
     * onSaveInstanceState stores the value that was passed in.
     */
    private String input;
    /**
     * -1 leaves the input type set earlier in onCreateDialog unchanged.
     */
    private int textInputType;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private String neutralButtonText;
    private boolean cancelable;
    /**
     * Package-private, like callbacks and listenerId, so the click listeners in this package can
     * read it.
     */
    int checkFlags;

    Callbacks callbacks;
    int listenerId;

    /**
     * Every method receives the listenerId given to newInstance as id. The positive and negative
     * methods also receive the field's current text.
     */
    public interface Callbacks {
        void onPositiveClick(EditTextDialogFragment fragment, int id, String input);
        void onNegativeClick(EditTextDialogFragment fragment, int id, String input);
        void onNeutralClick(EditTextDialogFragment fragment, int id);
        void onDismiss2(int id);
        void onCancel2(int id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment takes priority over the host context. If neither implements
        // Callbacks, attach throws, so callbacks is non-null whenever the fragment is attached.
        if (getTargetFragment() instanceof Callbacks) {
            callbacks = (Callbacks) getTargetFragment();
        } else if(context instanceof Callbacks) {
            callbacks = (Callbacks) context;
        } else {
            throw new IllegalArgumentException("must implement Callbacks interface");
        }
    }


    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        callbacks.onCancel2(listenerId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state replaces the arguments as a whole. Both use the keys written by
        // onSaveInstanceState and newInstance.
        if(savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        textHint = savedInstanceState.getString("text_hint");
        input = savedInstanceState.getString("input");
        textInputType = savedInstanceState.getInt("text_input_type");
        message = savedInstanceState.getString("message");
        positiveButtonText = savedInstanceState.getString("positive");
        negativeButtonText = savedInstanceState.getString("negative");
        neutralButtonText = savedInstanceState.getString("neutral");
        cancelable = savedInstanceState.getBoolean("cancelable");
        checkFlags = savedInstanceState.getInt("check_text");
        listenerId = savedInstanceState.getInt("listener_id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PriravikDialogTheme);

        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit, null);

        EditText input = (EditText) dialogLayout.findViewById(R.id.text);
        ViewUtils.setupEditText(input);
        // 0x1000000 is the e-mail check flag
        if ((checkFlags & 0x1000000) == 0x1000000) {
            // The e-mail keyboard set here is overridden when textInputType below is anything
            // other than -1.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        builder.b(dialogLayout);
        // A preset value wins: the hint is set only when there is no initial text.
        if(!TextUtils.isEmpty(this.input)) {
            input.setText(this.input);
            input.setSelection(this.input.length());
        } else if(!TextUtils.isEmpty(textHint)) {
            input.setHint(textHint);
        }
        if(textInputType != -1) {
            input.setInputType(textInputType);
        }
        if(!TextUtils.isEmpty(message)) {
            builder.a(message);
        }
        if(!TextUtils.isEmpty(positiveButtonText)) {
            builder.c(positiveButtonText, (DialogInterface.OnClickListener)null);
        }
        if(!TextUtils.isEmpty(negativeButtonText)) {
            builder.a(negativeButtonText, (DialogInterface.OnClickListener)null);
        }
        if(!TextUtils.isEmpty(neutralButtonText)) {
            builder.b(neutralButtonText, (DialogInterface.OnClickListener)null);
        }

        // Set on the fragment, which applies it to the dialog it shows. With false, neither a back
        // press nor a touch outside cancels the dialog, so onCancel2 is not called.
        setCancelable(cancelable);

        final AlertDialog dialog = builder.create();
        // Handlers are attached in onShow, and only for the buttons the dialog actually has.
        dialog.setOnShowListener(new DialogShowListener(this, input, this));
        // Opens the soft keyboard as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        DialogStyler.style(dialog);

        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, including after a cancel, so a host can receive onCancel2 and then
        // onDismiss2 for the same id.
        callbacks.onDismiss2(listenerId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text_hint", textHint);
        outState.putString("input", input);
        outState.putInt("text_input_type", textInputType);
        outState.putString("message", message);
        outState.putString("positive", positiveButtonText);
        outState.putString("negative", negativeButtonText);
        outState.putString("neutral", neutralButtonText);
        outState.putBoolean("cancelable", cancelable);
        outState.putInt("check_text", checkFlags);
        outState.putInt("listener_id", listenerId);
    }

    /**
     * The keys here must match those read in onCreate. checkFlags may combine both bits:
     * 0x10000000 | 0x1000000 = 0x11000000 requires text and also checks it as an e-mail.
     */
    public static EditTextDialogFragment newInstance(String textHint, String input, int textInputType,
                    String positiveButtonText, String negativeButtonText, String neutralButtonText,
                    String message, boolean cancelable, int checkFlags, int listenerId) {
        Bundle bundle = new Bundle();
        bundle.putString("text_hint", textHint);
        bundle.putString("input", input);
        bundle.putInt("text_input_type", textInputType);
        bundle.putString("positive", positiveButtonText);
        bundle.putString("negative", negativeButtonText);
        bundle.putString("neutral", neutralButtonText);
        bundle.putString("message", message);
        bundle.putBoolean("cancelable", cancelable);
        bundle.putInt("check_text", checkFlags);
        bundle.putInt("listener_id", listenerId);
        EditTextDialogFragment result = new EditTextDialogFragment();
        result.setArguments(bundle);
        return result;
    }

}
