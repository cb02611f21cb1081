/*
 * Supplies the OrderPanelCallbacks by passing the tracker to
 * AnalyticsModule.instance.provideProfileAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.OrderPanelCallbacks;

public final class RouteRepositoryProvider implements qe.a_2 {
  public static OrderPanelCallbacks provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideProfileAnalytics(tracker));
  }
}
