package com.priravik.priravik.feature.preferences;

/**
 * HiltPreferencesActivity casts the object from generatedComponent() to this type before injecting.
 */
public interface PreferencesActivityComponent {
	void injectPreferencesActivity(PreferencesActivity preferencesActivity);
}
