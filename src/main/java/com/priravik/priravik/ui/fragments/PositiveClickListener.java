/*
 * Checks the text field against the fragment's checkFlags before reporting a positive click. On
 * failure it sets an error on the field and does not call back, and this listener never dismisses
 * the dialog itself.
 */
package com.priravik.priravik.ui.fragments;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.orderacar.R;

class PositiveClickListener implements View.OnClickListener {

    final DialogShowListener listener;

    PositiveClickListener(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        String input = listener.input.getText().toString();
        boolean nonEmpty = !TextUtils.isEmpty(input);
        // 0x10000000 requires non-empty input, 0x1000000 requires a valid e-mail
        if ((listener.fragment.checkFlags & 0x10000000) != 0 && !nonEmpty) {
            listener.input.setError(listener.fragment.getString(R.string.error));
        } else if ((listener.fragment.checkFlags & 0x1000000) != 0 && nonEmpty && !Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
            listener.input.setError(listener.fragment.getString(R.string.error_email));
        } else {
            listener.fragment.callbacks.onPositiveClick(listener.dialogFragment, listener.fragment.listenerId, input);
        }
    }
}
