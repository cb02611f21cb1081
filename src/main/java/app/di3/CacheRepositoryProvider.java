package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.IntentTracker;

/**
 * Returns IntentTracker from provideTripAnalytics, passed through id.b_2.c first.
 */
public final class CacheRepositoryProvider implements qe.a_2 {
  public static IntentTracker provide(AnalyticsTracker tracker) {
    return id.b_2.c(AnalyticsModule.instance.provideTripAnalytics(tracker));
  }
}
