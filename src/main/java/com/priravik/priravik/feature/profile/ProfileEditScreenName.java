/*
 * Provides the screen name from CityInteractor, throwing NullPointerException if that name is
 * null.
 */
package com.priravik.priravik.feature.profile;

public final class ProfileEditScreenName implements qe.a_2 {

	public ProfileEditScreenName() {
	}

	public static String screenName() {
		return dagger.internal.Preconditions.checkNotNullFromProvides(CityInteractor.getScreenName());
	}
}
