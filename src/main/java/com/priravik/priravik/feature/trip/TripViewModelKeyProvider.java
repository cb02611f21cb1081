package com.priravik.priravik.feature.trip;

public final class TripViewModelKeyProvider implements qe.a_2 {
  // View model key built from the TripViewModel class name.
  public static String getViewModelKey() {
    // The key depends only on the class-name literal, not on the class itself.
    return dagger.internal.Preconditions.checkNotNullFromProvides(TripViewModelClassName.getClassName());
  }
}
