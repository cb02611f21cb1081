/*
 * Gives the order map fragment Hilt injection on top of MapLayerFragment. It keeps its own
 * wrapper, fix flag and injection flag in private fields, separate from any a superclass holds. On
 * attach it builds the wrapper from super.getContext(), then injects through
 * OrderMapFragmentComponent. getContext and inflated views expose that wrapper.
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

import mapinjection.OrderMapFragmentComponent;

public abstract class OrderMapFragmentBase extends MapLayerFragment {
      private ContextWrapper componentContextWrapper2;
  private boolean disableGetContext2;
  private boolean injected8 = false;

  private void initializeContext() {
    // super.getContext() here is MapLayerFragment's result, so the wrapper wraps whatever context
    // that class returns.
    if (componentContextWrapper2 == null) {
      componentContextWrapper2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContext2 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Stays null before attach. After detach, the cached wrapper is returned only when the fix
    // flag is set.
    if (super.getContext() == null && !disableGetContext2) {
      return null;
    }
    initializeContext();
    return componentContextWrapper2;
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
    // Throws IllegalStateException if this instance was already wrapped for another activity.
    Preconditions.checkState(
        componentContextWrapper2 == null ||
            FragmentComponentManager.findActivity(componentContextWrapper2) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get a wrapper around the inflater, giving them access to this fragment's
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void inject() {
    // This override replaces any superclass inject, so calls to inject() on this object run this
    // body. The flag makes the second call from onAttach a no-op.
    if (!injected8) {
      injected8 = true;
      ((OrderMapFragmentComponent) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(UnsafeCasts.<OrderMapFragment>unsafeCast(this));
    }
  }
}
