/*
 * Supplies the CpfConfirmTracker by passing the tracker to
 * AnalyticsModule.instance.provideCardAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.CpfConfirmTracker;

public final class PaymentRepositoryProvider implements qe.a_2 {
  public static CpfConfirmTracker provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideCardAnalytics(tracker));
  }
}
