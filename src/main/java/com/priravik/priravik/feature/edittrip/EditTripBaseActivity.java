/*
 * Injects an activity's fields from its dependency component. The constructor registers a
 * context-available listener that calls inject(). inject() reaches the component through
 * generatedComponent() and getComponentManager(), casts it to EditTripComponent and passes itself
 * in. View models are built through the factory that DefaultViewModelFactories returns.
 */
package com.priravik.priravik.feature.edittrip;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for EditTripActivity. It builds its component lazily and injects the fields once, when the
 * context first becomes available.
 */
public abstract class EditTripBaseActivity extends BaseActivity2 implements GeneratedComponentManager {
  /**
   * Volatile, so the double-checked read outside the lock sees a fully built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the inject call, so a repeated context-available callback or an explicit subclass
   * call does not inject twice.
   */
  private boolean injected = false;

  EditTripBaseActivity() {
    // Registering in the constructor puts the listener in place before the context first becomes
    // available.
    setupInjection();
  }

  private void setupInjection() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // A second thread may have created the manager while this one waited for the lock, so the
        // check is repeated to keep a single manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((EditTripComponent) generatedComponent()).inject(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the superclass factory to DefaultViewModelFactories, which supplies the factory this
    // activity's view models are created with.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
}
