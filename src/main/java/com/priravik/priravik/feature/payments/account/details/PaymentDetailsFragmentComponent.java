package com.priravik.priravik.feature.payments.account.details;

/**
 * PaymentDetailsBaseFragment casts the object from generatedComponent() to this type before injecting.
 */
public interface PaymentDetailsFragmentComponent {
	void injectPaymentDetailsFragment(payment.details.PaymentDetailsFragment paymentDetailsFragment);
}
