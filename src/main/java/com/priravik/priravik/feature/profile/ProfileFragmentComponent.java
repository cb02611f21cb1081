/*
 * Injection call that HiltProfileFragment.inject makes on its component.
 */
package com.priravik.priravik.feature.profile;

public interface ProfileFragmentComponent {
	void injectProfileFragment(ProfileFragment profileFragment);
}
