/*
 * Provides the screen name from NetworkEventSink, throwing NullPointerException if that name is
 * null.
 */
package com.priravik.priravik.feature.profile;

public final class ProfileScreenName implements qe.a_2 {

	public ProfileScreenName() {
	}

	public static String screenName() {
		return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkEventSink.getScreenName());
	}
}
