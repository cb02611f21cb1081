/*
 * Supplies the StatusKeyValueListener from AnalyticsModule.instance.provideNetworkAnalytics, which
 * receives both the tracker and the NetworkManager; a null result throws NullPointerException.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.StatusKeyValueListener;
import network.NetworkManager;

public final class DriverRepositoryProvider implements qe.a_2 {
  public static StatusKeyValueListener provide(AnalyticsTracker tracker, NetworkManager networkManager) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideNetworkAnalytics(tracker, networkManager));
  }
}
