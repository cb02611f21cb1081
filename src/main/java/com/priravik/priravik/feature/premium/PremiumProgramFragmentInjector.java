/*
 * Writes a promo-code analytics object into a PremiumProgramFragment's field; each call replaces
 * the previous value.
 */
package com.priravik.priravik.feature.premium;

import app.analytics.PromoCodeContract;

public final class PremiumProgramFragmentInjector {
	public static void injectFragmentField(PremiumProgramFragment instance, PromoCodeContract promoCodeAnalytics) {
		instance.promoCodeAnalytics = promoCodeAnalytics;
	}
}
