/*
 * Stores a GeoAnalytics object into a PreferencesActivity's field, replacing any earlier value; a
 * null argument is stored unchanged.
 */
package com.priravik.priravik.feature.preferences;

import app.analytics.GeoAnalytics;

public final class PreferencesInjector {
	public static void injectPreferencesHelper(PreferencesActivity instance, GeoAnalytics preferencesActivityAnalytics) {
		instance.preferencesActivityAnalytics = preferencesActivityAnalytics;
	}
}
