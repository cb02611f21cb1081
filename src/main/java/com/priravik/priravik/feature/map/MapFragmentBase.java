/*
 * Gives the map fragment Hilt injection. Once attached, it exposes a context wrapper bound to the
 * fragment's component through getContext and inflated views, and it injects the fragment once.
 * The wrapper is created lazily on the first attach or getContext call after attach. The same
 * wrapper is kept for the instance's life.
 */
package com.priravik.priravik.feature.map;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import app.dialog.BaseSnackFragment;

import mapinjection.MapFragmentComponent;

public abstract class MapFragmentBase extends BaseSnackFragment {
      private ContextWrapper componentContextWrapper;
  private boolean disableGetContext;
  private boolean injected7 = false;

  private void initializeContext() {
    // Only the first successful call creates the wrapper and reads the fix flag. Later calls are
    // no-ops.
    if (componentContextWrapper == null) {
      componentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Returns null while unattached, unless the fix flag disables this and a wrapper already
    // exists from an earlier attach.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initializeContext();
    return componentContextWrapper;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Reattaching to a different activity fails here, because the cached wrapper would still point
    // at the old one.
    Preconditions.checkState(
        componentContextWrapper == null ||
            FragmentComponentManager.findActivity(componentContextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The cloned inflater carries the wrapper, so views inflated by this fragment resolve the
    // fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    // Guards against double injection from the two onAttach overloads. The cast requires the
    // runtime object to be a MapLayerFragment.
    if (!injected7) {
      injected7 = true;
      ((MapFragmentComponent) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(UnsafeCasts.<MapLayerFragment>unsafeCast(this));
    }
  }
}
