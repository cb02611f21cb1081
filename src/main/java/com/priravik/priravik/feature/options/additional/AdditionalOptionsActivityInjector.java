/*
 * Stores the supplied WishScreenListener in the activity's eopAnalytics field.
 */
package com.priravik.priravik.feature.options.additional;

import app.analytics.WishScreenListener;

public final class AdditionalOptionsActivityInjector {
  public static void injectDependency(AdditionalOptionsActivity instance,
      WishScreenListener eopAnalytics) {
    instance.eopAnalytics = eopAnalytics;
  }
}
