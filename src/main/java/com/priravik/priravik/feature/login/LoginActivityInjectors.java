/*
 * Static setter that writes a dependency straight into LoginActivity, so the target field must
 * stay visible to this package.
 */
package com.priravik.priravik.feature.login;

import app.analytics.CountrySelectionListener;

/** Field injection for {@link LoginActivity}. */
public final class LoginActivityInjectors {
  /**
   * Assigns the CountrySelectionListener to loginAnalytics by reference, replacing any earlier
   * value.
   */
  public static void setLoginActivityPayments(final LoginActivity instance,
      final CountrySelectionListener loginAnalytics) {
    instance.loginAnalytics = loginAnalytics;
  }
}
