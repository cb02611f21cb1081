package com.priravik.priravik.feature.trip.review;

public final class ReviewTripViewModelKeyProvider implements qe.a_2 {
  // View model key built from the view model's class name.
  public static String getViewModelKey() {
    // The input is the view model's class name from ReviewTripClassName.
    return dagger.internal.Preconditions.checkNotNullFromProvides(ReviewTripClassName.getClassName());
  }
}
