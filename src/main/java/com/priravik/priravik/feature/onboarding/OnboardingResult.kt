package com.priravik.priravik.feature.onboarding

import android.app.Activity

/**
 * How the onboarding screen ended, as its result code. Completed and Success are the same outcome
 * (the rider went through to the end) under the menu's and the wallet flow's names.
 */
enum class OnboardingResult(val code: Int) {
    Completed(Activity.RESULT_FIRST_USER + 1),
    Success(Activity.RESULT_FIRST_USER + 1),
    Skipped(Activity.RESULT_FIRST_USER + 2),
    /** There is no onboarding for the feature (nothing was shown). */
    NoFt(Activity.RESULT_FIRST_USER + 3);

    val resultCode: Int
        get() = code
}
