/*
 * Supplies the KasproAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideCompanyAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.KasproAnalytics;

public final class BonusRepositoryProvider implements qe.a_2 {
  public static KasproAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideCompanyAnalytics(tracker));
  }
}
