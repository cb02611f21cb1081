/*
 * Gives its subclass a lazily built activity component and injects it as soon as the activity has
 * a context. The constructor registers the context listener. injectActivity asks
 * generatedComponent for the component, which goes through getComponentManager. The injected flag
 * keeps a repeated callback from injecting twice.
 */
package com.priravik.priravik.feature.payments.account;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for PaymentAccountActivity. injectActivity casts this to PaymentAccountActivity, so any other
 * subclass would fail at injection.
 */
public abstract class PaymentBaseActivity extends BaseActivity2 implements GeneratedComponentManager {
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    PaymentBaseActivity() {
        addInjectionListener();
    }

    private void addInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    /**
     * Double-checked locking: the volatile field makes a finished manager visible to the unlocked
     * read, and the lock ensures only one is created when threads race.
     */
    public final ActivityComponentManager getComponentManager() {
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
     * A subclass may override this to supply another manager; it runs at most once per instance,
     * inside the lock.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void injectActivity() {
        // The flag is set before injecting, so a second context callback does nothing.
        if (!injected) {
            injected = true;
            ((PaymentAccountActivityComponent) generatedComponent())
                    .injectPaymentAccountActivity(((PaymentAccountActivity) UnsafeCasts.<PaymentAccountActivity>unsafeCast(this)));
        }
    }

	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// Hilt's activity factory wraps the default one so view models obtained here can receive
		// injected dependencies.
		ViewModelProvider.Factory factory = super.getDefaultViewModelProviderFactory();
		return DefaultViewModelFactories.getActivityFactory(this, factory);
	}

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
