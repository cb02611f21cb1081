package com.priravik.priravik.feature.emergency;

import app.emergency.EmergencyPhoneFragment;

/**
 * EmergencyBaseFragment casts the object from generatedComponent() to this type before injecting.
 */
public interface EmergencyPhoneFragmentComponent {
	void injectEmergencyPhoneFragment(EmergencyPhoneFragment emergencyPhoneFragment);
}
