/*
 * Supplies the PaymentsAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideAuthAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.PaymentsAnalytics;

public final class OrderHistoryProvider implements qe.a_2 {
  public static PaymentsAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideAuthAnalytics(tracker));
  }
}
