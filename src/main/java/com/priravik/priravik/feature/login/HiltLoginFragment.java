/*
 * Gives LoginCodeFragment field injection through a fragment-scoped Hilt component. On attach,
 * initializeContext wraps the host context in a wrapper tied to this fragment, then inject casts
 * the concrete subclass to GeneratedComponentManager, treats its component as a
 * LoginFragmentInjector and injects once. getContext and the layout inflater hand out that wrapper
 * instead of the plain host context, so the subclass must implement GeneratedComponentManager or
 * the cast fails.
 */
package com.priravik.priravik.feature.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.BaseSnackFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.flags.FragmentGetContextFix;

/** Hilt base for {@link LoginCodeFragment}: wraps its context and injects it on attach. */
public abstract class HiltLoginFragment extends BaseSnackFragment {
  private ContextWrapper componentContext2;

  private boolean componentContextReady;

  private boolean injected2 = false;

  @Override
  @Nullable
  @CallSuper
  public Context getContext() {
    // With componentContextReady false a detached fragment reports no context; with it true the
    // cached wrapper is returned even after detach.
    if (super.getContext() == null && !componentContextReady) {
      return null;
    }
    initializeContext();
    return componentContext2;
  }

  @CallSuper
  @Override
  public void onAttach(@Nullable final Context context) {
    super.onAttach(context);
    initializeContext();
    inject();
  }

  @Override
  @CallSuper
  @NonNull
  public LayoutInflater onGetLayoutInflater(@Nullable final Bundle savedInstanceState) {
    final LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through the returned inflater see a wrapper built from this fragment rather
    // than the host's own context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  private void initializeContext() {
    // Built only on the first call; componentContextReady keeps the flag read from that first
    // attached context.
    if (componentContext2 == null) {
      componentContext2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      componentContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  protected void inject() {
    // Both onAttach overloads call this, so the flag stops a single attach from injecting twice.
    if (!injected2) {
      injected2 = true;
      ((LoginFragmentInjector) ((GeneratedComponentManager) UnsafeCasts.<LoginCodeFragment>unsafeCast(this)).generatedComponent()).injectFragment(UnsafeCasts.<LoginCodeFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    final ContextWrapper wrapper = componentContext2;
    // A fragment re-attached to a different activity fails here, because the cached wrapper still
    // points at the first activity.
    Preconditions.checkState(wrapper == null ||
        FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContext();
    inject();
  }
}
