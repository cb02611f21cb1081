/*
 * Gives LoaderActivity field injection through an activity-scoped Hilt component. The constructor
 * registers a context listener that calls injectActivity, which gets the component from a lazily
 * built ActivityComponentManager and passes this instance, cast to LoaderActivity, to
 * LoaderActivityComponent.injectLoaderActivity. The same manager backs generatedComponent, and the
 * default ViewModel factory is wrapped so Hilt view models resolve here.
 */
package com.priravik.priravik.feature.loader;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/** Hilt base for {@link LoaderActivity}: injects the activity once its context is available. */
public abstract class HiltLoaderActivity extends BaseActivity2 implements GeneratedComponentManager {
  /**
   * Built once under componentLock; volatile so a thread that sees it non-null also sees the
   * finished manager.
   */
  private volatile ActivityComponentManager componentManagerInstance;

  private final Object componentLock = new Object();

  private boolean injected = false;

  /**
   * Package-private, so only classes in this package can extend it; injection waits for the
   * listener because no context exists during construction.
   */
  HiltLoaderActivity() {
    super();
    registerContextListener();
  }

  private void registerContextListener() {
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectActivity();
      }
    });
  }

  public final ActivityComponentManager componentManager() {
    if (componentManagerInstance == null) {
      synchronized (componentLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance =  createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void injectActivity() {
    // The flag makes repeated context callbacks inject only once.
    if (!injected) {
      injected = true;
      ((LoaderActivityComponent) generatedComponent()).injectLoaderActivity(
          UnsafeCasts.<LoaderActivity>unsafeCast(this));
    }
  }

  @Override
  @NonNull
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory creates the view models it knows and falls back to the inherited factory for
    // all others.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
