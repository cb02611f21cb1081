/*
 * Declares the single method through which a CancelTripPenaltyActivity gets its dependencies
 * injected.
 */
package com.priravik.priravik.feature.trip.cancel.penalty;

public interface CancelTripPenaltyActivityInjector {
  void inject(CancelTripPenaltyActivity cancelTripPenaltyActivity);
}
