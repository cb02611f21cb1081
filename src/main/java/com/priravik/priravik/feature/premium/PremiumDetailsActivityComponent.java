package com.priravik.priravik.feature.premium;

/**
 * HiltPremiumDetailsActivity casts the object from generatedComponent() to this type before injecting.
 */
public interface PremiumDetailsActivityComponent {
	void injectPremiumDetailsActivity(PremiumDetailsActivity premiumDetailsActivity);
}
