/*
 * Shows a dialog with a message and a list of editable service options, and reports button clicks,
 * dismissal and cancellation to a callbacks object taken from the target fragment or the host.
 * Text, button labels, options and listener id enter through newInstance as arguments, are read
 * back in onCreate and written out in onSaveInstanceState under the same keys, so the three must
 * stay in step. onCreateDialog builds one view per option, and user edits come back through
 * setOptionValue. Button clicks reach the callbacks through ButtonsShowListener, each tagged with
 * listenerId so one receiver can tell several dialogs apart.
 */
package com.priravik.priravik.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.orderacar.R;
import com.priravik.priravik.models.ServiceOption;
import com.priravik.priravik.utils.ui.DialogStyler;
import app.extensions.ViewUtils;
import com.priravik.priravik.view.options.OptionViewFactory;
import com.priravik.priravik.view.options.OptionViewFactory.OptionListener;

import java.util.ArrayList;
import java.util.List;

import ru.priravik.tools.ViewHelper;

public class ServicesDialogFragment extends BaseDialogFragment implements OptionListener {

    /**
     * Used by every instance that gets no options; the shown code never adds to it, but getOptions
     * hands it out.
     */
    private static final ArrayList<ServiceOption> DEFAULT_OPTIONS = new ArrayList<>();
    private String title;
    private String message;
    private String dismissMessage;
    private String positive;
    private String negative;
    private String neutral;
    private ArrayList<ServiceOption> options;
    private LayoutInflater inflater;
    /**
     * Opaque tag passed back with every callback; it is package-visible so the button listeners
     * can read it.
     */
    int listenerId;
    /**
     * Set in onAttach; the cancel and dismiss handlers and the button listeners call it directly,
     * so it must be set before the dialog appears.
     */
    ServicesCallbacks callbacks;

    public interface ServicesCallbacks {

        void onPositiveClick(ServicesDialogFragment dialog, int listenerId);

        void onNegativeClick(ServicesDialogFragment dialog, int listenerId);

        void onNeutralClick(ServicesDialogFragment dialog, int listenerId);

        void onDismiss2(int listenerId);

        void onCancel2(int listenerId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment wins over the host context when both implement the interface; if
        // neither does, attaching fails at once rather than at the first click.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ServicesCallbacks) {
            callbacks = (ServicesCallbacks) targetFragment;
        } else if (context instanceof ServicesCallbacks) {
            callbacks = (ServicesCallbacks) context;
        } else {
            throw new IllegalArgumentException("must implement Callbacks interface");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callbacks.onCancel2(listenerId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance reads its arguments, and a recreated one reads the state saved in
        // onSaveInstanceState. An instance not made by newInstance has no arguments and fails
        // here.
        if (savedInstanceState == null)
            savedInstanceState = getArguments();

        title = savedInstanceState.getString("title");
        message = savedInstanceState.getString("message");
        dismissMessage = savedInstanceState.getString("dismissMessage");
        positive = savedInstanceState.getString("positive");
        negative = savedInstanceState.getString("negative");
        neutral = savedInstanceState.getString("neutral");
        ArrayList<ServiceOption> passedOptions = savedInstanceState.getParcelableArrayList("options");
        // Without passed options the shared default list is used; otherwise the list holds the
        // result of clone() on each passed option, and setOptionValue edits those entries.
        if (passedOptions == null)
            options = DEFAULT_OPTIONS;
        else {
            options = new ArrayList<>();
            for (ServiceOption src : passedOptions)
                options.add((ServiceOption) src.clone());
        }
        listenerId = savedInstanceState.getInt("listener_id");
    }

    public String getDismissMessage() {
        return dismissMessage;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated without a parent because the dialog, not a view group, hosts it.
        inflater = getActivity().getLayoutInflater();
        View rootView;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PriravikDialogTheme);
        rootView = inflater.inflate(R.layout.dialog_extra_options, null, false);
        builder.b(rootView);
        TextView messageText = (TextView) rootView.findViewById(R.id.options_message);
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.options_container);

        ViewUtils.applyTextStyle(messageText);

        if (!TextUtils.isEmpty(title))
            builder.b(title);

        // An empty or null message hides the text view with GONE so it takes no space.
        if (!TextUtils.isEmpty(message))
            messageText.setText(message);
        else
            ViewHelper.setVisibility(messageText, View.GONE);

        if (options != null) {
            // The factory gets this fragment as its listener, so edits made in any option view
            // come back through setOptionValue.
            OptionViewFactory factory = new OptionViewFactory(getContext(), inflater, this);
            for (ServiceOption src : options) {
                container.addView(factory.createOptionView(container, src, false, true));
            }
            OptionViewFactory.ContainerDecorator.decorate(container);
        }
        // Each label goes to the builder only when non-empty, and with a null click listener;
        // ButtonsShowListener attaches the real handlers later and skips buttons that were never
        // added.
        if (!TextUtils.isEmpty(positive))
            builder.c(positive, null);

        if (!TextUtils.isEmpty(negative))
            builder.a(negative, null);

        if (!TextUtils.isEmpty(neutral))
            builder.b(neutral, null);

        AlertDialog dialog = builder.a();
        // buttons are bound on show so that clicks do not dismiss the dialog automatically
        dialog.setOnShowListener(new ButtonsShowListener(this, this));
        // Keeps the soft keyboard showing whenever the dialog window gets input focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        DialogStyler.applyStyle(dialog);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        callbacks.onDismiss2(listenerId);
    }

    /**
     * Writes the same keys that onCreate reads; options are saved with their edited values, so
     * edits survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("dismissMessage", dismissMessage);
        outState.putString("positive", positive);
        outState.putString("negative", negative);
        outState.putString("neutral", neutral);
        outState.putParcelableArrayList("options", options);
        outState.putInt("listener_id", listenerId);
    }

    /**
     * Null strings are allowed: an empty title, message or label leaves that part out of the
     * dialog, and null options fall back to the shared default list.
     */
    public static ServicesDialogFragment newInstance(String title, String message, String dismissMessage, String positive, String negative, String neutral, ArrayList<ServiceOption> options, int listenerId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("dismissMessage", dismissMessage);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putString("neutral", neutral);
        args.putParcelableArrayList("options", options);
        args.putInt("listener_id", listenerId);
        ServicesDialogFragment fragment = new ServicesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setOptionValue(ServiceOption option, String newValue) {
        // Both values empty (null or "") means no change. Otherwise the value is replaced when the
        // new one is empty or differs: old "x" and new "" gives "", while old "a" and new "a" is
        // left alone.
        if (TextUtils.isEmpty(newValue) && TextUtils.isEmpty(option.value))
            return;

        if (TextUtils.isEmpty(newValue) || !newValue.equals(option.value))
            option.value = newValue;
    }

    /**
     * Returns the live list with any edits, not a copy.
     */
    public List<ServiceOption> getOptions() {
        return options;
    }
}
