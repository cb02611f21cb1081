/*
 * Supplies the JointTripAnalytics by passing the tracker to
 * AnalyticsModule.instance.provideJointTripAnalytics, throwing NullPointerException if it returns
 * null.
 */
package app.di3;

import com.priravik.priravik.feature.joint_trip.JointTripAnalytics;

import analytics.AnalyticsTracker;

public final class JointTripScreenProvider implements qe.a_2 {
  public static JointTripAnalytics provide(AnalyticsTracker tracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.provideJointTripAnalytics(tracker));
  }
}
