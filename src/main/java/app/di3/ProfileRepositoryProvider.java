/*
 * Supplies the MeetPointContract by passing the tracker to
 * AnalyticsModule.instance.provideAppAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.MeetPointContract;

public final class ProfileRepositoryProvider implements qe.a_2 {
  public static MeetPointContract provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideAppAnalytics(tracker));
  }
}
