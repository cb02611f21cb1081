/*
 * Static setters that store an icon tracker, an icon manager and a preferences object into a
 * DecorActivity's fields.
 */
package com.priravik.priravik.feature.preferences;

import app.analytics.AppIconTracker;
import preferences.AppPreferences;

public final class DecorActivityInjector {
	/**
	 * No null check: each call overwrites the field, and a null argument is stored as given.
	 */
	public static void injectDecorTracker(DecorActivity instance, AppIconTracker appIconTracker) {
		instance.appIconTracker = appIconTracker;
	}

	public static void injectDecorSettings(DecorActivity instance, AppIconManager appIconManager) {
		instance.appIconManager = appIconManager;
	}

	public static void injectDecorRouter(DecorActivity instance, AppPreferences appPreferences) {
		instance.appPreferences = appPreferences;
	}
}
