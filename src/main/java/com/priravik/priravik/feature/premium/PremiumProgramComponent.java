/*
 * Injection call that HiltPremiumProgramFragment.inject makes on its component.
 */
package com.priravik.priravik.feature.premium;

public interface PremiumProgramComponent {
	void injectPremiumProgramFragment(PremiumProgramFragment premiumProgramFragment);
}
