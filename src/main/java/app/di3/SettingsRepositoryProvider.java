/*
 * Supplies the PushTracker by passing the tracker to
 * AnalyticsModule.instance.provideNotificationAnalytics and throwing NullPointerException if it
 * returns null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.PushTracker;

public final class SettingsRepositoryProvider implements qe.a_2 {
  public static PushTracker provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideNotificationAnalytics(tracker));
  }
}
