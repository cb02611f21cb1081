package com.priravik.priravik.feature.payments.account.details;

import app.dialog.BaseSnackFragment;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for PaymentDetailsFragment, as Hilt generates it: the component, context and ViewModel
 * factory come from BaseHiltFragment; this one injects the fields through its own interface.
 */
public abstract class PaymentDetailsBaseFragment extends BaseSnackFragment {
    private boolean injected = false;

    /**
     * The flag limits injection to the first attach, whichever onAttach overload runs.
     */
    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((PaymentDetailsFragmentComponent) generatedComponent())
                    .injectPaymentDetailsFragment(UnsafeCasts.<payment.details.PaymentDetailsFragment>unsafeCast(this));
        }
    }
}
