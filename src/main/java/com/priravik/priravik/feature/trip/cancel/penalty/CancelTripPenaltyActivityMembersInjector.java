/*
 * Holds a static setter that puts an injected CancelForfeitAnalytics into the activity's
 * tripRepository field.
 */
package com.priravik.priravik.feature.trip.cancel.penalty;

import app.analytics.CancelForfeitAnalytics;

public final class CancelTripPenaltyActivityMembersInjector {
  public static void injectPenaltyDependency(CancelTripPenaltyActivity instance,
      CancelForfeitAnalytics penaltyDependency) {
    // The field is assigned as passed, with no null check.
    instance.tripRepository = penaltyDependency;
  }
}
