package com.priravik.priravik.feature.ticket;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects TicketActivity fields once ComponentActivity.onCreate reports a context, so they are set
 * after super.onCreate returns.
 */
public abstract class TicketBaseActivity extends BaseActivity2 implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  // Generated Component holder. Lazy initialized.
  private volatile ActivityComponentManager componentManager;

  /**
   * Private lock, so code synchronizing on the activity cannot stall component creation.
   */
  private final Object componentLock = new Object();

  private boolean injected = false;

  /**
   * Registered in the constructor so the listener exists before onCreate dispatches context
   * availability.
   */
  TicketBaseActivity() {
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
    // Set before injecting, so a re-entrant call returns early and a failed injection is never
    // retried.
    injected = true;
    ((TicketActivityInjector) generatedComponent()).injectTicketActivity(
        UnsafeCasts.<TicketActivity>unsafeCast(this)
    );
  }

  /**
   * Hilt view models resolve through the component; other view models fall back to the default
   * factory.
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
