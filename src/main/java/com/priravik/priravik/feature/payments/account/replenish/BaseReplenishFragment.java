package com.priravik.priravik.feature.payments.account.replenish;

import app.dialog.BaseSnackFragment;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for ReplenishAccountFragment, as Hilt generates it: the component, context and ViewModel
 * factory come from BaseHiltFragment; this one injects the fields through its own interface.
 */
public abstract class BaseReplenishFragment extends BaseSnackFragment {
    private boolean injected = false;

    /**
     * The flag limits injection to the first attach, whichever onAttach overload runs.
     */
    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((ReplenishAccountFragmentComponent) generatedComponent())
                    .injectReplenishAccountFragment(UnsafeCasts.<replenish.account.view.ReplenishAccountFragment>unsafeCast(this));
        }
    }
}
