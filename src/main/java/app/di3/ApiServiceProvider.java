/*
 * Supplies the OrderIdTracker by passing the tracker to
 * AnalyticsModule.instance.provideSearchAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.OrderIdTracker;

public final class ApiServiceProvider implements qe.a_2 {
  public static OrderIdTracker provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideSearchAnalytics(tracker));
  }
}
