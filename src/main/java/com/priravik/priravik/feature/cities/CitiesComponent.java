/*
 * Declares the single injection entry point for a CitiesActivity.
 */
package com.priravik.priravik.feature.cities;

public interface CitiesComponent {
  void inject(CitiesActivity activity);
}
