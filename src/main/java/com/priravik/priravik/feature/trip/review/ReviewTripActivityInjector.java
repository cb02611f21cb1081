/*
 * Declares the single method through which a ReviewTripActivity gets its dependencies injected.
 */
package com.priravik.priravik.feature.trip.review;

public interface ReviewTripActivityInjector {
  void inject(ReviewTripActivity reviewTripActivity);
}
