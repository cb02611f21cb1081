/*
 * Supplies the CityAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideMenuAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.CityAnalytics;

public final class CityRepositoryProvider implements qe.a_2 {
  public static CityAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideMenuAnalytics(tracker));
  }
}
