/*
 * A shared base for the app's dialog fragments. In onCreate it hands itself to the application
 * component's inject method and logs the step. Each lifecycle callback logs its own name together
 * with the instance. onStart restyles the stock alert title, message and button views of the
 * dialog, at most once per instance. showDialog passes this fragment and a tag through the given
 * fragment manager's transaction.
 */
package com.priravik.priravik.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.k_2;
import androidx.fragment.app.r;

import com.orderacar.R;
import com.priravik.priravik.PriravikApplication;
import com.priravik.priravik.analytics.Analytics;
import com.priravik.priravik.data.core.components.DataComponent;
import com.priravik.priravik.injection.component.AppComponent;
import com.priravik.priravik.util.prefs.Preferences;
import app.extensions.ViewUtils;

import logging.Logger;

public class BaseDialogFragment extends AppCompatDialogFragment {

    /**
     * None of these four fields is assigned in this class. onCreate passes the fragment to the app
     * component's inject, so subclasses read them only after super.onCreate.
     */
    protected DataComponent presenter;

    protected AppComponent appComponent;

    protected Analytics tracker;

    protected Preferences settings;

    /**
     * Stops onStart from restyling on every restart. It is reset in onCreate, so a recreated
     * fragment styles its new dialog.
     */
    private boolean dialogStyled;

    /**
     * The tag given here is the one later used to look up the dialog, as BaseFragment.hideDialog
     * does with its fixed tag.
     */
    public void showDialog(k_2 fragmentManager, String tag) {
        r transaction = fragmentManager.b();
        transaction.a(this, tag);
        transaction.b();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log(null, "ON ATTACH FRAGMENT " + this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Logger.log(null, "ON CANCEL " + this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code that follows super.onCreate, so the injected fields are
        // already there for subclasses.
        PriravikApplication.Companion.getAppComponent().inject(this);
        dialogStyled = false;
        Logger.log(null, "ON CREATE FRAGMENT " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);
        Logger.log(null, "ON CREATE VIEW FRAGMENT " + this);
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(null, "ON DESTROY FRAGMENT " + this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(null, "ON DESTROY VIEW FRAGMENT " + this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.log(null, "ON DISMISS " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(null, "ON PAUSE FRAGMENT " + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(null, "ON RESUME FRAGMENT " + this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log(null, "ON SAVE INSTANCE STATE FRAGMENT " + this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart, which shows the dialog, so its title and button views exist
        // when they are looked up.
        applyDialogStyles();
        Logger.log(null, "ON START FRAGMENT " + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(null, "ON STOP FRAGMENT " + this);
    }

    private void applyDialogStyles() {
        if (!dialogStyled) {
            Dialog d = getDialog();
            // With no dialog yet, the flag stays false and the next onStart tries again.
            if (d != null) {
                // Looks up the standard alert ids; a dialog with a custom layout may lack some of
                // these views.
                TextView title = (TextView) d.findViewById(R.id.alertTitle);
                ViewUtils.styleTitle(title);
                TextView message = (TextView) d.findViewById(android.R.id.message);
                Button button1 = (Button) d.findViewById(android.R.id.button1);
                Button button2 = (Button) d.findViewById(android.R.id.button2);
                Button button3 = (Button) d.findViewById(android.R.id.button3);
                Button button4 = (Button) d.findViewById(android.R.id.closeButton);
                ViewUtils.styleText(message, button1, button2, button3, button4);
                dialogStyled = true;
            }
        }
    }
}
