/*
 * Static setters that write dependencies straight into MainActivityV2's fields, so those fields
 * must stay visible to this package.
 */
package com.priravik.priravik.feature.main;

import app.analytics.MainScreenContract;

/** Field injection for {@link MainActivityV2}. */
public final class MainActivityInjectors {
  public static void setMainActivityPayments(final MainActivityV2 instance,
      final MainScreenContract mainActivityAnalytics) {
    instance.mainActivityAnalytics = mainActivityAnalytics;
  }

  /**
   * Stores the presenter by reference; a second call replaces the first.
   */
  public static void setMainActivityProfile(final MainActivityV2 instance,
      final MainPresenter mainPresenter) {
    instance.mainPresenter = mainPresenter;
  }
}
