/*
 * Supplies the OrderModeEvents by passing the tracker to
 * AnalyticsModule.instance.provideChatAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.OrderModeEvents;

public final class ShiftRepositoryProvider implements qe.a_2 {
  public static OrderModeEvents provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideChatAnalytics(tracker));
  }
}
