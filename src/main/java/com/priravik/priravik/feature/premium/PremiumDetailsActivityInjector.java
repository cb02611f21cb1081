/*
 * Assigns the given promo-code analytics object to a PremiumDetailsActivity's field, overwriting
 * any earlier one.
 */
package com.priravik.priravik.feature.premium;

import app.analytics.PromoCodeContract;

public final class PremiumDetailsActivityInjector {
	public static void injectPremiumDetailsActivity(PremiumDetailsActivity instance, PromoCodeContract promoCodeAnalytics) {
		instance.promoCodeAnalytics = promoCodeAnalytics;
	}
}
