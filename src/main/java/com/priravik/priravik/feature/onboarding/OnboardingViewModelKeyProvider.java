/*
 * Returns the onboarding view model class name as a key, throwing NullPointerException when it is
 * null.
 */
package com.priravik.priravik.feature.onboarding;

import dagger.internal.Preconditions;

import qe.a_2;

public final class OnboardingViewModelKeyProvider implements a_2 {
  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(
        OnboardingViewModelClassName.getClassName());
  }
}
