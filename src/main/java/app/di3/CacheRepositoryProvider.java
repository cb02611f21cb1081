/*
 * Supplies the IntentTracker by passing the tracker to
 * AnalyticsModule.instance.provideTripAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.IntentTracker;

public final class CacheRepositoryProvider implements qe.a_2 {
  public static IntentTracker provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideTripAnalytics(tracker));
  }
}
