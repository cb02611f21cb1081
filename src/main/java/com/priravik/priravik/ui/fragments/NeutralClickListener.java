/*
 * Reports a neutral button click without the field's text. Like the other button listeners, it
 * leaves the dialog open.
 */
package com.priravik.priravik.ui.fragments;

import android.view.View;

class NeutralClickListener implements View.OnClickListener {
    final DialogShowListener listener;

    NeutralClickListener(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.fragment.callbacks.onNeutralClick(listener.dialogFragment, listener.fragment.listenerId);
    }
}
