/*
 * Supplies the CancelForfeitAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideLoginAnalytics and throwing NullPointerException if that returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.CancelForfeitAnalytics;

public final class UserRepositoryProvider implements qe.a_2 {
  public static CancelForfeitAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideLoginAnalytics(tracker));
  }
}
