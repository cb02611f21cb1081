/*
 * Forwards a click on the dialog's neutral button to the fragment's callbacks, passing the target
 * dialog and the fragment's listener id.
 */
package com.priravik.priravik.ui.fragments;

import android.view.View;

class ButtonsNeutralClickListener implements View.OnClickListener {

    final ButtonsShowListener listener;

    ButtonsNeutralClickListener(ButtonsShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.fragment.callbacks.onNeutralClick(listener.target, listener.fragment.listenerId);
    }
}
