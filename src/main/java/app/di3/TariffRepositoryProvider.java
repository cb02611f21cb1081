/*
 * Supplies the GeoAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideAddressAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.GeoAnalytics;

public final class TariffRepositoryProvider implements qe.a_2 {
  public static GeoAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideAddressAnalytics(tracker));
  }
}
