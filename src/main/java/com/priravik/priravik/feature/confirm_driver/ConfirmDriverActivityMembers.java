/*
 * Static setters that assign an OrderIdTracker and a ConfirmDriverPresenter directly to a
 * ConfirmDriverActivity's fields. There is no null check, and each call replaces the earlier
 * value.
 */
package com.priravik.priravik.feature.confirm_driver;

import app.analytics.OrderIdTracker;

public final class ConfirmDriverActivityMembers {
  public static void injectOrderIdTracker(ConfirmDriverActivity confirmDriverActivity,
      OrderIdTracker orderIdTracker) {
    confirmDriverActivity.orderIdTracker = orderIdTracker;
  }

  public static void injectSingletonComponent(ConfirmDriverActivity confirmDriverActivity,
      ConfirmDriverPresenter singletonComponent) {
    confirmDriverActivity.singletonComponent = singletonComponent;
  }
}
