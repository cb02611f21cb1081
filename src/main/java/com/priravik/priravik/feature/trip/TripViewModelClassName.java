/*
 * Returns TripViewModel's fully qualified name, which TripViewModelKeyProvider returns as its key.
 */
package com.priravik.priravik.feature.trip;

public final class TripViewModelClassName {
  public static String getClassName() {
    return "com.priravik.priravik.feature.trip.TripViewModel";
  }
}
