package com.priravik.priravik.feature.onboarding;

import id.b_2;

import qe.a_2;

public final class OnboardingViewModelKeyProvider implements a_2 {
  public static String getKey() {
    // Derives the key from OnboardingViewModelClassName through b_2.c.
    return b_2.c(
        OnboardingViewModelClassName.getClassName());
  }
}
