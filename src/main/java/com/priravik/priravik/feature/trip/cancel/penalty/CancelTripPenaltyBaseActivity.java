/*
 * Wires dependency injection into the penalty screen. The constructor registers a listener that
 * runs inject() once the context exists. inject() gets the generated component through a lazily
 * built component manager and hands it this activity as a CancelTripPenaltyActivity. View models
 * resolve through a Hilt-wrapped factory.
 */
package com.priravik.priravik.feature.trip.cancel.penalty;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;

public abstract class CancelTripPenaltyBaseActivity extends BaseActivity2 implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  // Generated Component holder. Lazy initialized.
  private volatile ActivityComponentManager componentManager;

  /**
   * Lock used only to build componentManager, so that one manager exists per activity.
   */
  private final Object componentLock = new Object();

  /**
   * Set on the first inject(), which makes every later call a no-op.
   */
  private boolean injected = false;

  /**
   * Package-private, so only classes in this package can extend it.
   */
  CancelTripPenaltyBaseActivity() {
    registerContextListener();
  }

  private void registerContextListener() {
    // Injection is put off until the context becomes available instead of running during
    // construction.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager getComponentManager() {
    // Double-checked lock
    if (componentManager == null) {
      // The second null check inside the lock stops a thread that lost the race from building
      // another manager, and the volatile field publishes the finished one.
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }

    return componentManager;
  }

  /**
   * Create a new component manager.
   *
   * <p>Override this if an unusual component manager should be used.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (injected) {
      return;
    }
    // The flag is set before injecting, so a re-entrant call returns at once.
    injected = true;
    ((CancelTripPenaltyActivityInjector) generatedComponent()).inject(
        UnsafeCasts.<CancelTripPenaltyActivity>unsafeCast(this)
    );
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory with Hilt's view model factory.
    return DefaultViewModelFactories.getActivityFactory(
        /* activity */ this,
        /* activityViewModeFactory */ super.getDefaultViewModelProviderFactory()
    );
  }

  // Generated component of this activity, taken from the component manager.
  @Override
  public final Object generatedComponent() {
    // Goes through getComponentManager, so the first call here also creates the manager.
    return getComponentManager().generatedComponent();
  }
}
