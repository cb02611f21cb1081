/*
 * Gives the additional options activity Hilt injection. The constructor adds a context-available
 * listener that injects the activity once through AdditionalOptionsEntryPoint. The component comes
 * from an ActivityComponentManager created on first use, under a lock. generatedComponent and the
 * wrapped default ViewModel factory share that same manager.
 */
package com.priravik.priravik.feature.options.additional;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class AdditionalOptionsActivityBase extends BaseActivity2 implements GeneratedComponentManager {
  /**
   * With the lock, this supports double-checked creation. Volatile makes the fully built manager
   * visible to other threads.
   */
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager activityComponentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  AdditionalOptionsActivityBase() {
    super();
    // Registering here means injection happens during onCreate, before subclass onCreate code that
    // runs after super.onCreate.
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectActivity();
      }
    });
  }

  public final dagger.hilt.android.internal.managers.ActivityComponentManager getActivityComponentManager() {
    if (activityComponentManager == null) {
      synchronized (componentManagerLock) {
        if (activityComponentManager == null) {
          activityComponentManager = createActivityComponentManager();
        }
      }
    }
    return activityComponentManager;
  }

  /**
   * Subclasses may override this to supply a different manager. It runs at most once per instance.
   */
  protected dagger.hilt.android.internal.managers.ActivityComponentManager createActivityComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getActivityComponentManager().generatedComponent();
  }

  protected void injectActivity() {
    // Injection happens once. The cast requires the runtime object to be an
    // AdditionalOptionsActivity.
    if (!injected) {
      injected = true;
      ((AdditionalOptionsEntryPoint) generatedComponent()).injectActivity(UnsafeCasts.<AdditionalOptionsActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory stays as the fallback for view models that Hilt does not provide.
    return DefaultViewModelFactories.getActivityFactory(this,
        super.getDefaultViewModelProviderFactory());
  }
}
