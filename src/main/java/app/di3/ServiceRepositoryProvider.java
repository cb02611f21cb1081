/*
 * Supplies the RegionListener by passing the tracker to
 * AnalyticsModule.instance.providePromoAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.RegionListener;

public final class ServiceRepositoryProvider implements qe.a_2 {
  public static RegionListener provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.providePromoAnalytics(tracker));
  }
}
