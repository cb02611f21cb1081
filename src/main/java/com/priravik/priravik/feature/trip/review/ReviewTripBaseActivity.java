package com.priravik.priravik.feature.trip.review;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for ReviewTripActivity: fields are injected when ComponentActivity.onCreate reports a
 * context.
 */
public abstract class ReviewTripBaseActivity extends BaseActivity2 implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  // Generated Component holder. Lazy initialized.
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  /**
   * Registered before onCreate so the listener is in place when context availability is
   * dispatched.
   */
  ReviewTripBaseActivity() {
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
        if (componentManager == null) {
          // The volatile write after the second null check publishes one fully built manager to
          // every thread.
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
    // Main-thread flag, never reset, so injection happens at most once per instance.
    injected = true;
    ((ReviewTripActivityInjector) generatedComponent()).inject(
        UnsafeCasts.<ReviewTripActivity>unsafeCast(this)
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
    // Built lazily on the first call through getComponentManager.
    return getComponentManager().generatedComponent();
  }
}
