/*
 * Forwards a click on the dialog's positive button to the fragment's callbacks, passing the target
 * dialog and the fragment's listener id.
 */
package com.priravik.priravik.ui.fragments;

import android.view.View;

class ButtonsPositiveClickListener implements View.OnClickListener {

    final ButtonsShowListener listener;

    ButtonsPositiveClickListener(ButtonsShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.fragment.callbacks.onPositiveClick(listener.target, listener.fragment.listenerId);
    }
}
