/*
 * Supplies the TripEvents by passing the tracker to
 * AnalyticsModule.instance.provideInviteAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.TripEvents;

public final class CompanyRepositoryProvider implements qe.a_2 {
  public static TripEvents provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideInviteAnalytics(tracker));
  }
}
