/*
 * Supplies the ProfileAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideWalletAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.ProfileAnalytics;

public final class CarRepositoryProvider implements qe.a_2 {
  public static ProfileAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideWalletAnalytics(tracker));
  }
}
