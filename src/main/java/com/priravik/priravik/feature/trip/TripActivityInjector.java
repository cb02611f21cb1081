/*
 * Declares the single method through which a TripActivity gets its dependencies injected.
 */
package com.priravik.priravik.feature.trip;

public interface TripActivityInjector {
  void injectTripActivity(TripActivity tripActivity);
}
