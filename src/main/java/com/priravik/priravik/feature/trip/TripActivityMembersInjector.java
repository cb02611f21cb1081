/*
 * Holds static setters that write injected values straight into TripActivity fields, one field per
 * method, with nothing returned.
 */
package com.priravik.priravik.feature.trip;

import app.analytics.OrderScreenCallbacks;

import app.analytics.TripAnalytics;

import app.startup.Initializer;

public final class TripActivityMembersInjector {
  /**
   * The value is stored without a null check, and any later call replaces it.
   */
  public static void injectTripPrimaryDependency(TripActivity instance, Initializer primaryDependency) {
    instance.imageLoader = primaryDependency;
  }

  public static void injectTripSecondaryDependency(TripActivity instance,
      OrderScreenCallbacks secondaryDependency) {
    instance.tripAnalytics = secondaryDependency;
  }

  /**
   * Order among these three setters does not matter, because each one touches a separate field.
   */
  public static void injectTripTertiaryDependency(TripActivity instance,
      TripAnalytics tertiaryDependency) {
    instance.routeHelper = tertiaryDependency;
  }
}
