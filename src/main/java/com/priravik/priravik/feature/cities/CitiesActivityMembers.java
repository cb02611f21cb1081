/*
 * Static setters that write a CityAnalytics and a CitiesPresenter directly into a CitiesActivity's
 * fields. There is no null check, so a null argument is stored as given.
 */
package com.priravik.priravik.feature.cities;

import app.analytics.CityAnalytics;

public final class CitiesActivityMembers {
  public static void injectCityAnalytics(CitiesActivity citiesActivity, CityAnalytics cityAnalytics) {
    citiesActivity.cityAnalytics = cityAnalytics;
  }

  public static void injectSingletonComponent(CitiesActivity citiesActivity,
      CitiesPresenter singletonComponent) {
    citiesActivity.singletonComponent = singletonComponent;
  }
}
