/*
 * Copies the supplied IntroEventSink into the activity's introEventSink field.
 */
package com.priravik.priravik.feature.onboarding;

import analytics.IntroEventSink;

public final class OnboardingActivityInjector {
  public static void injectDependency(OnboardingActivity instance,
      IntroEventSink introEventSink) {
    instance.introEventSink = introEventSink;
  }
}
