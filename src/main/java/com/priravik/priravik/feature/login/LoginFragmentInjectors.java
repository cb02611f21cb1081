/*
 * Static setters that write dependencies straight into LoginCodeFragment's fields, so those fields
 * must stay visible to this package.
 */
package com.priravik.priravik.feature.login;

import app.analytics.LoginCodeAnalytics;
import app.analytics.PromoCodeContract;

/** Field injection for {@link LoginCodeFragment}. */
public final class LoginFragmentInjectors {
  /**
   * Assigns by reference and overwrites any earlier value; null is passed through unchecked.
   */
  public static void setFragmentPayments(final LoginCodeFragment instance,
      final LoginCodeAnalytics loginCodeAnalytics) {
    instance.loginCodeAnalytics = loginCodeAnalytics;
  }

  public static void setFragmentProfile(final LoginCodeFragment instance,
      final PromoCodeContract promoCodeAnalytics) {
    instance.promoCodeAnalytics = promoCodeAnalytics;
  }
}
