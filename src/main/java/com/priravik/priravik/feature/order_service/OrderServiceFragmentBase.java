package com.priravik.priravik.feature.order_service;

import app.dialog.BaseSnackFragment;

import com.priravik.priravik.feature.main.FlagHolder;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for OrderServiceFragment: after the base fields it injects the fragment's own fields once,
 * and answers the host's back question from onBackPressed.
 */
public abstract class OrderServiceFragmentBase extends BaseSnackFragment implements FlagHolder {
  private boolean serviceInjected = false;

  @Override
  protected void inject() {
    super.inject();
    if (!serviceInjected) {
      serviceInjected = true;
      ((OrderServiceFragmentComponent) generatedComponent())
          .injectOrderServiceFragment((OrderServiceFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  /** Called once the rider has logged in. */
  public void onAuth() {
  }

  /** True when the fragment has handled back itself. */
  public boolean onBackPressed() {
    return false;
  }

  /** The host goes on with its own back handling only when the fragment did not handle it. */
  @Override
  public boolean isFlagSet() {
    return !onBackPressed();
  }
}
