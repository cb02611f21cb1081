/*
 * Supplies the PromoCodeContract by passing the tracker to
 * AnalyticsModule.instance.provideRideAnalytics and throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.PromoCodeContract;

public final class ProfileStoreProvider implements qe.a_2 {
  public static PromoCodeContract provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideRideAnalytics(tracker));
  }
}
