/*
 * Abstract fragment base that wraps its context for dependency lookup and fills the fields of a
 * BaseViewFragment when it is attached. Either onAttach overload builds the wrapper once through
 * initializeContext() and then calls inject(). inject() casts the lazily created component to
 * FragmentComponent, and the injected flag limits this to one injection per instance. getContext()
 * and onGetLayoutInflater() hand out wrapped contexts, so code working through the fragment sees
 * the same component-aware context.
 */
package com.priravik.priravik.feature.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseHiltFragment extends Fragment implements GeneratedComponentManager {
  /**
   * Built once and never cleared, so it stays tied to the first context the fragment was attached
   * to.
   */
  private ContextWrapper componentContext;

  /**
   * Holds the FragmentGetContextFix flag read when the wrapper was built; it can only be true
   * after componentContext has been set.
   */
  private boolean contextReady;

  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  BaseHiltFragment() {
    super();
  }

  BaseHiltFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  private void initializeContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Without a base context the wrapper is only returned when the flag is set.
    if (super.getContext() == null && !contextReady) {
      return null;
    } else {
      initializeContext();
      return componentContext;
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      // Set before the call, so the other onAttach path or any later call does nothing; this must
      // be a BaseViewFragment at runtime or the cast throws.
      injected = true;
      ((FragmentComponent) generatedComponent()).inject(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Make sure that we check the activity whenever fragment is attached for cases when the
    // fragment is attached to a different activity from the one it was previously attached to.
    ContextWrapper wrapper = componentContext;
    Preconditions.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    // Runs after the check, so a mismatched activity fails before injection; when a wrapper
    // already exists this call does nothing.
    initializeContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Same path as the Activity overload but without the activity check; if both overloads run,
    // the second inject() does nothing.
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater with a wrapper around it, so views inflated through this fragment
    // resolve the same component as the fragment itself.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
