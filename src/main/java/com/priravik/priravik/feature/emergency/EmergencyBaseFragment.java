package com.priravik.priravik.feature.emergency;

import app.dialog.BaseSnackFragment;
import app.emergency.EmergencyPhoneFragment;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for EmergencyPhoneFragment, as Hilt generates it: the component, context and ViewModel
 * factory come from BaseHiltFragment; this one injects the fields through its own interface.
 */
public abstract class EmergencyBaseFragment extends BaseSnackFragment {
    private boolean injected;

    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((EmergencyPhoneFragmentComponent) generatedComponent())
                    .injectEmergencyPhoneFragment(UnsafeCasts.<EmergencyPhoneFragment>unsafeCast(this));
        }
    }
}
