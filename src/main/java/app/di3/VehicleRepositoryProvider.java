/*
 * Supplies the OrderFlowListener from AnalyticsModule.instance.provideFilterAnalytics, given the
 * tracker and the OrderFilter; null throws NullPointerException.
 */
package app.di3;

import analytics.AnalyticsTracker;
import analytics.OrderFilter;
import app.analytics.OrderFlowListener;

public final class VehicleRepositoryProvider implements qe.a_2 {
  public static OrderFlowListener provide(AnalyticsTracker tracker, OrderFilter orderFilter) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideFilterAnalytics(tracker, orderFilter));
  }
}
