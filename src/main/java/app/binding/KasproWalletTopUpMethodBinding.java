/*
 * Wraps an activity layout rooted at a ConstraintLayout that holds a toolbar, a shadow view and a
 * FragmentContainerView. Both inflate overloads end in bind: the single-argument one passes a null
 * parent and no attach, and the three-argument one inflates unattached and adds the root to the
 * parent only when asked. bind resolves three ids in order and throws NullPointerException with
 * the resource name of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class KasproWalletTopUpMethodBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found by id vFragmentContainer; the binding only holds this view and adds no fragment to it.
     */
    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final Toolbar toolBar;

    /**
     * Typed as plain View, so any view class carrying the id vToolbarShadow satisfies the lookup.
     */
    @NonNull
    public final View toolbarShadow;

    private KasproWalletTopUpMethodBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull FragmentContainerView fragmentContainer, @NonNull Toolbar toolBar,
                                           @NonNull View toolbarShadow) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.toolBar = toolBar;
        this.toolbarShadow = toolbarShadow;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static KasproWalletTopUpMethodBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attach false, the root is returned detached, as an activity would
        // pass to setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KasproWalletTopUpMethodBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_kaspro_wallet_top_up_method, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static KasproWalletTopUpMethodBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        // Each lookup sets id first, so breaking out reports exactly the view that was absent.
        missingId: {
            id = R.id.vFragmentContainer;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.vToolbar;
            Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
            if (toolBar == null) {
                break missingId;
            }

            id = R.id.vToolbarShadow;
            View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
            if (toolbarShadow == null) {
                break missingId;
            }

            return new KasproWalletTopUpMethodBinding((ConstraintLayout) rootView, fragmentContainer,
                    toolBar, toolbarShadow);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
