package com.priravik.priravik.feature.payments.account;

/**
 * PaymentBaseActivity casts the object from generatedComponent() to this type before injecting.
 */
public interface PaymentAccountActivityComponent {
	void injectPaymentAccountActivity(PaymentAccountActivity paymentAccountActivity);
}
