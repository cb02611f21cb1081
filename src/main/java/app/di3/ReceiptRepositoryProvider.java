/*
 * Supplies the LoaderBinding by passing the tracker to
 * AnalyticsModule.instance.provideSettingsAnalytics and throwing NullPointerException if it
 * returns null.
 */
package app.di3;

import analytics.AnalyticsTracker;
import events.LoaderBinding;

public final class ReceiptRepositoryProvider implements qe.a_2 {
  public static LoaderBinding provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideSettingsAnalytics(tracker));
  }
}
