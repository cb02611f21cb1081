/*
 * Static setters that write dependencies straight into LoginPhoneFragment's fields, so those
 * fields must stay visible to this package.
 */
package com.priravik.priravik.feature.login;

import app.analytics.CountrySelectionListener;
import app.analytics.PhoneLoginAnalytics;
import app.analytics.PromoCodeContract;

/** Field injection for {@link LoginPhoneFragment}. */
public final class LoginDialogFragmentInjectors {
  /**
   * Each setter assigns exactly what it is given, overwriting any earlier value; null is not
   * rejected here.
   */
  public static void setDialogPayments(final LoginPhoneFragment instance,
      final CountrySelectionListener loginAnalytics) {
    instance.loginAnalytics = loginAnalytics;
  }

  public static void setDialogSettings(final LoginPhoneFragment instance,
      final PhoneLoginAnalytics loginPhoneAnalytics) {
    instance.loginPhoneAnalytics = loginPhoneAnalytics;
  }

  public static void setDialogProfile(final LoginPhoneFragment instance,
      final PromoCodeContract promoCodeAnalytics) {
    instance.promoCodeAnalytics = promoCodeAnalytics;
  }

  /**
   * The factory is stored by reference, so the fragment shares the instance it was given.
   */
  public static void setDialogOwner(final LoginPhoneFragment instance,
      final LoginViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
