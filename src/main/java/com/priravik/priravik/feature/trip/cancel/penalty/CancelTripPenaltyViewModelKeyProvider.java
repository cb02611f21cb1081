package com.priravik.priravik.feature.trip.cancel.penalty;

import dagger.internal.Preconditions;

import qe.a_2;

public final class CancelTripPenaltyViewModelKeyProvider implements a_2 {
  // View model key built from the view model's class name.
  public static String getViewModelKey() {
    // The key follows CancelTripPenaltyClassName; changing that name changes the key.
    return Preconditions.checkNotNullFromProvides(CancelTripPenaltyClassName.getClassName());
  }
}
