/*
 * Supplies the AddressEvents by passing the tracker to
 * AnalyticsModule.instance.provideAccountAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.AddressEvents;

public final class ClientRepositoryProvider implements qe.a_2 {
  public static AddressEvents provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideAccountAnalytics(tracker));
  }
}
