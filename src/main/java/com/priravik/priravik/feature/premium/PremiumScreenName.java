/*
 * Supplies the screen name from ChatAnalytics, throwing NullPointerException if that name is null.
 */
package com.priravik.priravik.feature.premium;

public final class PremiumScreenName implements qe.a_2 {

	public PremiumScreenName() {
	}

	public static String screenName() {
		return dagger.internal.Preconditions.checkNotNullFromProvides(ChatAnalytics.getScreenName());
	}
}
