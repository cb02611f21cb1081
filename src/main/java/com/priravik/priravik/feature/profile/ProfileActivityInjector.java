/*
 * Stores a ProfileAnalytics object into a ProfileActivity's field, replacing any earlier value.
 */
package com.priravik.priravik.feature.profile;

import app.analytics.ProfileAnalytics;

public final class ProfileActivityInjector {
	public static void injectProfileActivity(ProfileActivity instance, ProfileAnalytics profileAnalytics) {
		instance.profileAnalytics = profileAnalytics;
	}
}
