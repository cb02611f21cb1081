package com.priravik.priravik.feature.premium;

public final class PremiumScreenName implements qe.a_2 {

	public PremiumScreenName() {
	}

	/**
	 * Static, so no instance is needed. The value comes from ChatAnalytics.getScreenName.
	 */
	public static String screenName() {
		return id.b_2.c(ChatAnalytics.getScreenName());
	}
}
