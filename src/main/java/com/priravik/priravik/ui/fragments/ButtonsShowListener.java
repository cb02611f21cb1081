/*
 * Once the alert dialog is shown, this replaces the click handlers of its positive, neutral and
 * negative buttons with the three forwarding listeners. Each listener holds this object so it can
 * reach the fragment's callbacks and the target passed back to them. Buttons the dialog lacks come
 * back null from getButton and are skipped.
 */
package com.priravik.priravik.ui.fragments;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

class ButtonsShowListener implements DialogInterface.OnShowListener {

    final ServicesDialogFragment fragment;
    /**
     * Passed as the dialog argument of every callback; ServicesDialogFragment supplies itself for
     * both fields.
     */
    final ServicesDialogFragment target;

    ButtonsShowListener(ServicesDialogFragment fragment, ServicesDialogFragment target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Buttons are fetched here rather than at build time because the dialog creates them only
        // when it is shown.
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setOnClickListener(new ButtonsPositiveClickListener(this));
        }

        Button neutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutral != null) {
            neutral.setOnClickListener(new ButtonsNeutralClickListener(this));
        }

        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setOnClickListener(new ButtonsNegativeClickListener(this));
        }
    }
}
