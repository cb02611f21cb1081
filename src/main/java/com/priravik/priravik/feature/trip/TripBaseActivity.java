package com.priravik.priravik.feature.trip;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseMapActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Field injection for TripActivity runs once, when the context first becomes available during
 * onCreate.
 */
public abstract class TripBaseActivity extends BaseMapActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  // Generated Component holder. Lazy initialized.
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  /**
   * Package-private, so only subclasses in this package can extend it; the listener must be in
   * place before onCreate.
   */
  TripBaseActivity() {
    registerContextListener();
  }

  private void registerContextListener() {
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
      synchronized (componentLock) {
        // The second check under the lock stops two threads from each building a manager; volatile
        // publishes it fully built.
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
    // The flag is never reset, so later calls, including from subclasses, do nothing even if the
    // first call threw.
    injected = true;
    ((TripActivityInjector) generatedComponent()).injectTripActivity(
        UnsafeCasts.<TripActivity>unsafeCast(this)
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
    return getComponentManager().generatedComponent();
  }
}
