/*
 * Writes a ProfileAnalytics object into a ProfileFragment's field; each call overwrites it.
 */
package com.priravik.priravik.feature.profile;

import app.analytics.ProfileAnalytics;

public final class ProfileFragmentInjector {
	public static void injectFragmentField(ProfileFragment instance, ProfileAnalytics profileAnalytics) {
		instance.profileAnalytics = profileAnalytics;
	}
}
