/*
 * Supplies the StringEventAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideOrderAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.StringEventAnalytics;

public final class ZoneRepositoryProvider implements qe.a_2 {
  public static StringEventAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideOrderAnalytics(tracker));
  }
}
