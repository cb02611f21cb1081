package com.priravik.priravik.feature.payments.account.replenish;

/**
 * BaseReplenishFragment casts the object from generatedComponent() to this type before injecting.
 */
public interface ReplenishAccountFragmentComponent {
	void injectReplenishAccountFragment(replenish.account.view.ReplenishAccountFragment replenishAccountFragment);
}
