package com.priravik.priravik.feature.payments.account.replenish;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import app.dialog.BaseSnackFragment;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for ReplenishAccountFragment. inject casts this to both GeneratedComponentManager and
 * ReplenishAccountFragment, so a subclass must be both.
 */
public abstract class BaseReplenishFragment extends BaseSnackFragment {
    private ContextWrapper componentContext;

    private boolean contextReady;

    private boolean injected = false;

    /**
     * Returns null only before attach when contextReady is false. Once the wrapper exists and
     * contextReady is true, the wrapper is returned even after detach.
     */
    @Override
    public Context getContext() {
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        initializeContext();
        return componentContext;
    }

    /**
     * Builds the wrapper only once, from the first attached context. Later calls reuse it
     * unchanged.
     */
    private void initializeContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Rejects attaching to a second activity, because the cached wrapper stays bound to the first
     * one.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        ContextWrapper componentContext = this.componentContext;
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initializeContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeContext();
        inject();
    }

    /**
     * Clones the inflater around the wrapper so inflated views get the fragment's component
     * context.
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /**
     * The flag limits injection to the first attach, whichever onAttach overload runs.
     */
    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((ReplenishAccountFragmentComponent) ((GeneratedComponentManager) UnsafeCasts.<GeneratedComponentManager> unsafeCast(this)).generatedComponent()).injectReplenishAccountFragment((replenish.account.view.ReplenishAccountFragment) UnsafeCasts.<replenish.account.view.ReplenishAccountFragment> unsafeCast(this));
        }
    }
}
