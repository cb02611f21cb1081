package app.interactor

import app.model.ErrorData

/** Whether a feature's onboarding is still to be shown, and what it shows. */
interface OnboardingInteractor {
    suspend fun getOnboarding(type: String): ErrorData?
    suspend fun isFeatureEnabled(type: String): Boolean
}
