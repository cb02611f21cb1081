package com.priravik.priravik.utils.applinks;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for AppIconActivity: injects its fields once ComponentActivity.onCreate reports a context.
 */
public abstract class AppIconBaseActivity extends BaseActivity2 implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  // Generated Component holder. Lazy initialized.
  private volatile ActivityComponentManager componentManager;

  /**
   * Own lock object, so outside synchronization on the activity cannot delay creation.
   */
  private final Object componentLock = new Object();

  private boolean injected = false;

  AppIconBaseActivity() {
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
          // Runs at most once per instance, under the lock, even if several threads race here.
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
    // Set first so nested calls return early; injection is never retried after a failure.
    injected = true;
    ((AppIconActivityInjector) generatedComponent()).inject(
        UnsafeCasts.<AppIconActivity>unsafeCast(this)
    );
  }

  /**
   * Hilt view models come from the component; others use the superclass default factory.
   */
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
