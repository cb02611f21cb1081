/*
 * Supplies the OpenCloseContract by passing the tracker to
 * AnalyticsModule.instance.provideNavigationAnalytics and throwing NullPointerException if it
 * returns null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.OpenCloseContract;

public final class SupportRepositoryProvider implements qe.a_2 {
  public static OpenCloseContract provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideNavigationAnalytics(tracker));
  }
}
