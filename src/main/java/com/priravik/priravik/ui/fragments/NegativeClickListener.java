/*
 * Reports a negative button click with the field's current text. It neither checks the text nor
 * dismisses the dialog.
 */
package com.priravik.priravik.ui.fragments;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final DialogShowListener listener;

    NegativeClickListener(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.fragment.callbacks.onNegativeClick(listener.dialogFragment, listener.fragment.listenerId, this.listener.input.getText().toString());
    }
}
