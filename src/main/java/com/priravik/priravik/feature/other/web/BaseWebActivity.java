package com.priravik.priravik.feature.other.web;

import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity2;

import app.di.BaseApplication;
import app.di.BaseScreenComponentsKt;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base for WebViewActivity: the activity component (for the fragments and view models it hosts)
 * and the message shown as the screen closes. Only BaseActivity2's own fields are filled, once the
 * context is available.
 */
public abstract class BaseWebActivity extends BaseActivity2 implements GeneratedComponentManager {
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    protected BaseWebActivity() {
        addOnContextAvailableListener(context ->
            BaseScreenComponentsKt.fillBaseActivity2(((BaseApplication) getApplication()).getGraph(), this));
    }

    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    /**
     * A toast, so the message stays visible after the activity finishes.
     */
    public void showMessageAlert(String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory factory = super.getDefaultViewModelProviderFactory();
        return DefaultViewModelFactories.getActivityFactory(this, factory);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
