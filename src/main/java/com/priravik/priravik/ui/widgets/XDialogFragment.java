/*
 * Shows a full-width, top-anchored dialog built from a serializable DialogInfo that carries a
 * message, a title check and up to three button captions. newInstance stores the DialogInfo in the
 * arguments. onCreate reads it back from the saved state or the arguments, and onCreateDialog
 * inflates the layout and decides which buttons appear. onSaveInstanceState writes the info back
 * under the same key, so it survives recreation. Click listeners are held only through weak
 * references and are not saved. setPositiveListener must run before the dialog is built for a
 * positive button without its own text to be shown.
 */
package com.priravik.priravik.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.k_2;
import androidx.fragment.app.r;

import com.orderacar.R;
import com.priravik.priravik.utils.DateUtils;
import com.priravik.priravik.utils.ViewThemeUtils;
import app.extensions.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * Реализация диалогового окна.
 */
public class XDialogFragment extends DialogFragment {

    /**
     * Null when neither saved state nor arguments carry it; then the message and buttons keep
     * whatever the layout defines.
     */
    private DialogInfo dialogInfo;
    /**
     * A weak reference does not keep the listener alive, so a listener collected before the click
     * is skipped, but the dialog still closes.
     */
    private WeakReference<OnClickListener> positiveListener;
    private WeakReference<OnClickListener> negativeListener;
    private WeakReference<OnClickListener> neutralListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so a recreated dialog uses the DialogInfo
        // written in onSaveInstanceState.
        if (null != savedInstanceState) {
            this.dialogInfo = (DialogInfo) savedInstanceState.getSerializable("DIALOG_INFO");
        } else {
            if (getArguments() != null)
                this.dialogInfo = (DialogInfo) getArguments().getSerializable("DIALOG_INFO");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View mainView = inflater.inflate(R.layout.fragment_dialog, null);
        ViewThemeUtils.BackgroundSetter.apply(mainView.findViewById(R.id.main_layout),
                DateUtils.getAttrDrawable(getContext(), R.attr.BackgroundDialogPanel, 0));

        TextView tvMessage = mainView.findViewById(R.id.dialog_message);
        Button btnPositive = mainView.findViewById(R.id.btnYes);
        Button btnNegative = mainView.findViewById(R.id.btnNo);
        Button btnNeutral = mainView.findViewById(R.id.btnMaybe);
        ViewUtils.applyTextStyle(tvMessage);


        ViewUtils.applyButtonStyle(new TextView[]{btnPositive, btnNeutral, btnNegative});

        // Without a DialogInfo the whole message and button setup is skipped.
        if (dialogInfo != null) {
            if (!TextUtils.isEmpty(dialogInfo.message)) {
                tvMessage.setText(dialogInfo.message);
            }

            // Text made only of spaces counts as missing, e.g. "  " trims to length 0, so the
            // button falls back to the Ok caption.
            final boolean positiveDefault = TextUtils.isEmpty(dialogInfo.positiveText) || dialogInfo.positiveText.trim().length() <= 0;
            // The positive button is shown when it has its own text or when a listener was set
            // before this point; otherwise it is hidden.
            if (!positiveDefault || positiveListener != null) {
                btnPositive.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is checked first because it stays null unless a setter ran;
                        // dismiss follows the callback either way.
                        if (positiveListener != null) {
                            OnClickListener positiveListener = XDialogFragment.this.positiveListener.get();
                            if (positiveListener != null) {
                                positiveListener.onClick(v);
                            }
                        }
                        dialog.dismiss();
                    }
                });
                // Captions are upper-cased whether they come from DialogInfo or from the string
                // resource.
                btnPositive.setText(positiveDefault ? getString(R.string.Ok).toUpperCase() : dialogInfo.positiveText.toUpperCase());
                btnPositive.setVisibility(View.VISIBLE);
            } else {
                btnPositive.setVisibility(View.GONE);
            }

            final boolean negativeDefault = TextUtils.isEmpty(dialogInfo.negativeText) || dialogInfo.negativeText.trim().length() <= 0;
            // The negative button also appears whenever the positive one has real text, e.g.
            // positiveText "Delete" with no negativeText shows DELETE and CANCEL.
            if (!negativeDefault || !positiveDefault || negativeListener != null) {
                btnNegative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            OnClickListener negativeListener = XDialogFragment.this.negativeListener.get();
                            if (negativeListener != null) {
                                negativeListener.onClick(v);
                            }
                        }
                        dialog.dismiss();
                    }
                });
                btnNegative.setText(negativeDefault ? getString(R.string.Cancel).toUpperCase() : dialogInfo.negativeText.toUpperCase());
                btnNegative.setVisibility(View.VISIBLE);
            } else {
                btnNegative.setVisibility(View.GONE);
            }

            final boolean neutralDefault = TextUtils.isEmpty(dialogInfo.neutralText) || dialogInfo.neutralText.trim().length() <= 0;
            // Unlike the negative button, the neutral one depends only on its own text and
            // listener.
            if (!neutralDefault || neutralListener != null) {
                btnNeutral.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (neutralListener != null) {
                            OnClickListener neutralListener = XDialogFragment.this.neutralListener.get();
                            if (neutralListener != null) {
                                neutralListener.onClick(v);
                            }
                        }
                        dialog.dismiss();
                    }
                });
                btnNeutral.setText(neutralDefault ? getString(R.string.Cancel).toUpperCase() : dialogInfo.neutralText.toUpperCase());
                btnNeutral.setVisibility(View.VISIBLE);
            } else {
                btnNeutral.setVisibility(View.GONE);
            }
        }

        // The no-title feature has to be requested before setContentView below, because Window
        // rejects feature requests once content is set.
        if (dialogInfo != null && TextUtils.isEmpty(dialogInfo.title))
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setContentView(mainView);
        // Stretches the window to full width, wraps its height and anchors it at the top of the
        // screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that newInstance and onCreate read, so a restore finds the same
        // DialogInfo.
        outState.putSerializable("DIALOG_INFO", dialogInfo);
    }

    /**
     * Создаёт диалоговое окно.
     * @param dialogInfo - информация для отображения
     * @return диалоговое окно
     */
    public static XDialogFragment newInstance(DialogInfo dialogInfo) {
        XDialogFragment pdfragment = new XDialogFragment();
        Bundle args = new Bundle();
        // Passing data through arguments rather than a constructor lets the framework rebuild the
        // fragment with the same DialogInfo.
        args.putSerializable("DIALOG_INFO", dialogInfo);
        pdfragment.setArguments(args);
        return pdfragment;
    }

    /**
     * Позволяет задать действие главной операции.
     * @param listener - действие
     */
    public void setPositiveListener(final OnClickListener listener) {
        // Replaces any earlier listener and keeps only a weak reference, so the caller must hold
        // the listener for as long as the dialog can be clicked.
        positiveListener = new WeakReference<>(listener);
    }

    public void show(k_2 k, String tag) {
        r fragmentTransaction = k.b();
        fragmentTransaction.a(this, tag);
        fragmentTransaction.b();
    }
}
