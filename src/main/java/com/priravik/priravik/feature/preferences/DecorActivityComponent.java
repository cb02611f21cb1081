package com.priravik.priravik.feature.preferences;

/**
 * HiltDecorActivity casts the object from generatedComponent() to this type before injecting.
 */
public interface DecorActivityComponent {
	void injectDecorActivity(DecorActivity decorActivity);
}
