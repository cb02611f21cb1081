/*
 * Supplies the AppIconTracker by passing the tracker to
 * AnalyticsModule.instance.provideBookingAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.AppIconTracker;

public final class ConfigRepositoryProvider implements qe.a_2 {
  public static AppIconTracker provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideBookingAnalytics(tracker));
  }
}
