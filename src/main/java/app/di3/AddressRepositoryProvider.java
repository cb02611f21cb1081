/*
 * Supplies the ChatAnalytics from AnalyticsModule.instance.provideMapAnalytics with the tracker,
 * throwing NullPointerException on a null result.
 */
package app.di3;

import analytics.AnalyticsTracker;
import events.ChatAnalytics;

public final class AddressRepositoryProvider implements qe.a_2 {
  public static ChatAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideMapAnalytics(tracker));
  }
}
