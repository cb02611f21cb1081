/*
 * Supplies the EventContract by passing the tracker to
 * AnalyticsModule.instance.provideOnboardingAnalytics and throwing NullPointerException if that
 * returns null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.EventContract;

public final class AccountRepositoryProvider implements qe.a_2 {
  public static EventContract provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideOnboardingAnalytics(tracker));
  }
}
