/*
 * Supplies the IdentityConfirmContract from AnalyticsModule.instance.provideHistoryAnalytics given
 * the tracker, and throws NullPointerException when that returns null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.IdentityConfirmContract;

public final class BalanceRepositoryProvider implements qe.a_2 {
  public static IdentityConfirmContract provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideHistoryAnalytics(tracker));
  }
}
