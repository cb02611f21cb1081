/*
 * Installs the button handlers of an EditTextDialogFragment's AlertDialog once it is shown. Each
 * present button is routed to a listener class that calls the fragment's callbacks.
 */
package com.priravik.priravik.ui.fragments;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class DialogShowListener implements DialogInterface.OnShowListener {

    /**
     * fragment supplies callbacks, listenerId and checkFlags, and dialogFragment is the instance
     * handed to the callbacks. EditTextDialogFragment passes itself for both.
     */
    final EditTextDialogFragment fragment;
    final EditText input;
    final EditTextDialogFragment dialogFragment;

    DialogShowListener(EditTextDialogFragment fragment, EditText input, EditTextDialogFragment dialogFragment) {
        this.fragment = fragment;
        this.input = input;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog dialogInner = (AlertDialog) dialog;
        Button button = dialogInner.getButton(DialogInterface.BUTTON_POSITIVE);
        if(button != null) {
            button.setOnClickListener(new PositiveClickListener(this));
        }
        button = dialogInner.getButton(DialogInterface.BUTTON_NEUTRAL);
        if(button != null) {
            button.setOnClickListener(new NeutralClickListener(this));
        }
        button = dialogInner.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(button != null) {
            button.setOnClickListener(new NegativeClickListener(this));
        }
    }
}
