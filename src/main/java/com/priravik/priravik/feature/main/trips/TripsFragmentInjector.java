/*
 * Copies the supplied TripsAnalytics into the fragment's analytics field.
 */
package com.priravik.priravik.feature.main.trips;

import app.analytics.TripsAnalytics;

public final class TripsFragmentInjector {
  public static void injectTripsFragment(TripsFragment instance, TripsAnalytics tripsAnalytics) {
    instance.analytics = tripsAnalytics;
  }
}
