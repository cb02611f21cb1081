/*
 * Wraps the views of the activity_cpf layout in one object so callers reach each widget through a
 * typed field instead of repeated lookups. The inflate overloads build the view tree and hand its
 * root to bind, which finds every required child by id, wraps the included loader in a
 * LoaderBinding, and either returns a filled binding or throws when a child is absent. Fields are
 * final and set once in the private constructor, so a binding keeps pointing at the tree it was
 * built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class CpfBinding {
    /**
     * Exposed only through getRoot; it is the view passed to bind, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final TextAccentButton confirmButton;

    public final MaterialButton skipButton;

    public final TextInputEditText cpfInput;

    public final TextInputEditText dateInput;

    /**
     * Not a raw view: the included loader is exposed as its own binding, so its bar is reached as
     * loader.progressBar or loader.loader.
     */
    public final LoaderBinding loader;

    public final TextInputLayout cpfLayout;

    public final TextInputLayout dateLayout;

    public final TextView cpfDescription;

    public final TextView cpfTitle;

    public final Toolbar toolbar;

    public final View toolbarShadow;

    private CpfBinding(ConstraintLayout rootView, TextAccentButton confirmButton,
            MaterialButton skipButton, TextInputEditText cpfInput, TextInputEditText dateInput,
            LoaderBinding loader, TextInputLayout cpfLayout, TextInputLayout dateLayout,
            TextView cpfDescription, TextView cpfTitle, Toolbar toolbar, View toolbarShadow) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.skipButton = skipButton;
        this.cpfInput = cpfInput;
        this.dateInput = dateInput;
        this.loader = loader;
        this.cpfLayout = cpfLayout;
        this.dateLayout = dateLayout;
        this.cpfDescription = cpfDescription;
        this.cpfTitle = cpfTitle;
        this.toolbar = toolbar;
        this.toolbarShadow = toolbarShadow;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CpfBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root gets no parent-derived layout params and is attached
        // nowhere; the caller places getRoot itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CpfBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater is always told not to attach; with a non-null parent it still derives
        // layout params for the root from that parent, and attaching is done by hand below.
        View root = inflater.inflate(R.layout.activity_cpf, parent, false);
        if (attachToParent) {
            // With attachToParent true and a null parent this call throws a NullPointerException,
            // so a parent is needed whenever attaching is asked for.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CpfBinding bind(@NonNull View rootView) {
        int id;
        // Labelled block used as a single exit: each step stores the id it is about to look up
        // before the lookup, so any break leaves id naming the view that was not found. For
        // example, if etCpf is absent, bConfirm and bSkip are found, id becomes R.id.etCpf, the
        // break fires and the message names etCpf; later ids are never checked.
        missingId: {
            id = R.id.bConfirm;
            // findChildViewById returns null when no view under rootView carries the id; the null
            // becomes the break rather than a crash later.
            TextAccentButton confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.bSkip;
            MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            id = R.id.etCpf;
            TextInputEditText cpfInput = ViewBindings.findChildViewById(rootView, id);
            if (cpfInput == null) {
                break missingId;
            }

            id = R.id.etDate;
            TextInputEditText dateInput = ViewBindings.findChildViewById(rootView, id);
            if (dateInput == null) {
                break missingId;
            }

            id = R.id.loader;
            View loader = ViewBindings.findChildViewById(rootView, id);
            if (loader == null) {
                break missingId;
            }
            // The included loader is bound through LoaderBinding, which casts it, so the view
            // under R.id.loader must itself be a PriravikProgressBar.
            LoaderBinding binding_loader = LoaderBinding.bind(loader);

            id = R.id.tilCpf;
            TextInputLayout cpfLayout = ViewBindings.findChildViewById(rootView, id);
            if (cpfLayout == null) {
                break missingId;
            }

            id = R.id.tilDate;
            TextInputLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
            if (dateLayout == null) {
                break missingId;
            }

            id = R.id.tvCpfDescription;
            TextView cpfDescription = ViewBindings.findChildViewById(rootView, id);
            if (cpfDescription == null) {
                break missingId;
            }

            id = R.id.tvCpfTitle;
            TextView cpfTitle = ViewBindings.findChildViewById(rootView, id);
            if (cpfTitle == null) {
                break missingId;
            }

            id = R.id.vToolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.vToolbarShadow;
            View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
            if (toolbarShadow == null) {
                break missingId;
            }

            // The root cast runs only after every child was found, so a root of the wrong type
            // yields a ClassCastException, not the missing-view message.
            return new CpfBinding((ConstraintLayout) rootView, confirmButton, skipButton, cpfInput,
                    dateInput, binding_loader, cpfLayout, dateLayout, cpfDescription, cpfTitle,
                    toolbar, toolbarShadow);
        }
        // getResourceName gives the package:type/name form of the id, so the exception points at
        // the layout entry rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
