/*
 * Supplies the ReplenishContract by passing the tracker to
 * AnalyticsModule.instance.provideTicketAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.ReplenishContract;

public final class NotificationRepositoryProvider implements qe.a_2 {
  public static ReplenishContract provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideTicketAnalytics(tracker));
  }
}
