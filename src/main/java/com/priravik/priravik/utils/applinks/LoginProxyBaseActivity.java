/*
 * Sets up injection for the login proxy screen. A listener added in the constructor calls inject()
 * when the context arrives. inject() pulls the generated component from a component manager
 * created on first use and passes this activity, cast to LoginProxyActivity, to its injector
 * method. View model lookups use a Hilt-wrapped factory.
 */
package com.priravik.priravik.utils.applinks;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;

public abstract class LoginProxyBaseActivity extends BaseActivity2 implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  // Generated Component holder. Lazy initialized.
  private volatile ActivityComponentManager componentManager;

  /**
   * Private monitor guarding the one-time creation of componentManager.
   */
  private final Object componentLock = new Object();

  /**
   * Becomes true on the first inject() call, so repeated calls do nothing.
   */
  private boolean injected = false;

  /**
   * Package-private, so subclasses must live in this package.
   */
  LoginProxyBaseActivity() {
    registerContextListener();
  }

  private void registerContextListener() {
    // The listener, not the constructor, triggers injection, so it runs only once a context
    // exists.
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
      // The check is repeated under the lock because another thread may have built the manager
      // while this one waited.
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
    // Setting the flag first means a nested call during injection exits early.
    injected = true;
    ((LoginProxyActivityInjector) generatedComponent()).injectLoginProxyActivity(
        UnsafeCasts.<LoginProxyActivity>unsafeCast(this)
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
    // Each call routes through getComponentManager, so the manager is built here if nothing asked
    // for it before.
    return getComponentManager().generatedComponent();
  }
}
