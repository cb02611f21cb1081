/*
 * A base for the app's screen fragments. It keeps a job tag for each instance, shows one tagged
 * alert dialog and one snackbar at a time, and logs lifecycle steps under a fixed log tag. The job
 * tag is a random UUID on first creation and is restored from saved state after recreation, so
 * events tagged for this screen still match; matchesTag checks incoming JobEvents against it.
 * Alert dialogs get this fragment as their target, and it implements AlertDialogFragment.Listener,
 * whose button and dismiss methods subclasses override. onStop runs cancelBackgroundTasks before
 * the superclass stops.
 */
package com.priravik.priravik.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.priravik.priravik.data.core.ViewPresenter;
import com.priravik.priravik.events.JobEvent;
import com.priravik.priravik.feature.core.BaseViewFragment;
import com.priravik.priravik.presentation.base.Presenter;

import java.util.UUID;

import logging.Logger;
import ru.priravik.tools.SnackbarUtils;

public abstract class BaseFragment extends BaseViewFragment
        implements AlertDialogFragment.Listener {

    /**
     * Public and not assigned in this class.
     */
    public ViewPresenter presenter;

    /**
     * The snackbar currently on screen, kept so that the next showSnackbar or dismissSnackbar can
     * remove it.
     */
    private Snackbar snackbar;
    /**
     * Identifies this fragment's background jobs and survives recreation through
     * onSaveInstanceState.
     */
    protected String jobTag;


    protected void setSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    protected void showAlertDialog(String message, boolean cancelable, String positiveText, String negativeText, String neutralText, int requestCode) {
        // Does nothing unless the inherited isActive check passes. Hiding first means a new alert
        // replaces the one under "fragment_dialog", so only one is ever shown.
        if (isActive()) {
            hideDialog();
            createAlertDialog(message, cancelable, positiveText, negativeText, neutralText, requestCode)
                    .showDialog(getFragmentManager(), "fragment_dialog");
        }
    }

    @Override
    public void onDismiss2(int requestCode) {
        Logger.logWithTag("com.priravik.priravik.fragments", "ON DISMISS " + this);
    }

    @Override
    public void onCancel2(int requestCode) {
        Logger.logWithTag("com.priravik.priravik.fragments", "ON CANCEL " + this);
    }

    /**
     * Empty by default; subclasses override it and branch on the requestCode they passed to
     * showAlertDialog.
     */
    @Override
    public void onPositiveClick(int requestCode) {

    }

    @Override
    public void onNegativeClick(int requestCode) {
        Logger.logWithTag("com.priravik.priravik.fragments", "ON NEGATIVE " + this);
    }

    @Override
    public void onNeutralClick(int requestCode) {
        Logger.logWithTag("com.priravik.priravik.fragments", "ON NEUTRAL " + this);
    }

    protected void hideDialog() {
        Logger.logWithTag("com.priravik.priravik.fragments", "HIDE DIALOG");
        // Uses the same fixed tag as showAlertDialog. When no such dialog is shown, nothing is
        // dismissed.
        DialogFragment d = (DialogFragment)getFragmentManager().b("fragment_dialog");
        if (d != null) {
            d.dismiss();
        }
    }

    protected void dismissSnackbar() {
        SnackbarUtils.dismiss(snackbar);
        // Drops the reference so a later call does not act on a snackbar that is already gone.
        snackbar = null;
    }

    protected void initViews() {
        Logger.logWithTag("com.priravik.priravik.fragments", "INIT VIEWS " + this);
    }

    protected void setViewListeners() {
        Logger.logWithTag("com.priravik.priravik.fragments", "SET VIEWS LISTENERS " + this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logWithTag("com.priravik.priravik.fragments", "ON ACTIVITY CREATED " + this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logWithTag("com.priravik.priravik.fragments", "ON ATTACH FRAGMENT " + this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation gets a new random tag. A restored one reuses the saved tag, so jobs
        // started before recreation still match.
        if (savedInstanceState == null) {
            jobTag = UUID.randomUUID().toString();
        } else {
            jobTag = savedInstanceState.getString("job_tag");
        }
        Logger.logWithTag("com.priravik.priravik.fragments", "ON CREATE FRAGMENT " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);
        Logger.logWithTag("com.priravik.priravik.fragments", "ON CREATE VIEW FRAGMENT " + this);
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logWithTag("com.priravik.priravik.fragments", "ON DESTROY FRAGMENT " + this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logWithTag("com.priravik.priravik.fragments", "ON DESTROY VIEW FRAGMENT " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logWithTag("com.priravik.priravik.fragments", "ON PAUSE FRAGMENT " + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logWithTag("com.priravik.priravik.fragments", "ON RESUME FRAGMENT " + this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it, a recreated fragment would get a new tag
        // and ignore its own job events.
        outState.putString("job_tag", jobTag);
        Logger.logWithTag("com.priravik.priravik.fragments", "ON SAVE INSTANCE STATE FRAGMENT " + this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logWithTag("com.priravik.priravik.fragments", "ON START FRAGMENT " + this);
    }

    @Override
    public void onStop() {
        // Subclasses cancel their work before the superclass stops the fragment.
        cancelBackgroundTasks();
        super.onStop();
        Logger.logWithTag("com.priravik.priravik.fragments", "ON STOP FRAGMENT " + this);
    }

    @Override
    public void attachPresenter() {
        super.attachPresenter();

        // basePresenter comes from the superclass. When it is null, no view is attached.
        Presenter basePresenter = this.basePresenter;
        if (basePresenter != null) {
            basePresenter.attachView(this);
        }
    }

    protected void cancelBackgroundTasks() {
        Logger.logWithTag("com.priravik.priravik.fragments", "CANCEL BACKGROUND TASKS " + this);
    }

    protected void display() {
        Logger.logWithTag("com.priravik.priravik.fragments", "DISPLAY " + this);
    }

    public AlertDialogFragment createAlertDialog(String message, boolean cancelable, String positiveText, String negativeText, String neutralText, int requestCode) {
        AlertDialogFragment fragment = AlertDialogFragment.Companion.newInstance(null, null, null, message, positiveText, negativeText, neutralText, cancelable, requestCode);
        // The target request code is always 0; the caller's requestCode travels inside the
        // dialog's own arguments.
        fragment.setTargetFragment(this, 0);
        return fragment;
    }

    protected void showAlertDialogRes(int messageRes, boolean cancelable, int positiveResId, int negativeResId, int neutralResId, int requestCode) {
        String message = getString(messageRes);
        // A resource id of 0 gives null text, which leaves that button out. For example, ids (ok,
        // 0, 0) give a dialog with only a positive button.
        String positiveText = positiveResId != 0 ? getString(positiveResId) : null;
        String negativeText = negativeResId != 0 ? getString(negativeResId) : null;
        String neutralText = neutralResId != 0 ? getString(neutralResId) : null;
        showAlertDialog(message, cancelable, positiveText, negativeText, neutralText, requestCode);
    }

    protected void hideKeyboard(View rootView) {
        // Returns quietly without a view or an activity, so it can be called during teardown.
        if (rootView == null) {
            return;
        }

        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    protected void showSnackbar(View rootView, String text, int duration) {
        if (!isActive()) {
            return;
        }

        // Runs before the empty-text check, so calling this with empty text just clears the
        // current snackbar.
        dismissSnackbar();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        Snackbar snackbar = Snackbar.make(rootView, text, duration);
        setSnackbar(snackbar);
        SnackbarUtils.show(snackbar, null);
    }

    protected boolean matchesTag(JobEvent event, String jobTag) {
        // Both parts must match: the event's type must equal the jobTag argument, and the event's
        // tag must equal this fragment's own jobTag field.
        return event.type.equals(jobTag) && this.jobTag.equals(event.tag);
    }
}
