/*
 * Supplies the JointTripDetailsAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideJointTripDetailsAnalytics, throwing NullPointerException if it
 * returns null.
 */
package app.di3;

import com.priravik.priravik.feature.joint_trip.JointTripDetailsAnalytics;

import analytics.AnalyticsTracker;

public final class JointTripStateProvider implements qe.a_2 {
  public static JointTripDetailsAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideJointTripDetailsAnalytics(tracker));
  }
}
