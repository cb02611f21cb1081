package com.priravik.priravik.struct

/** Which parts of the wallet onboarding to show. */
class OnboardingConfig(
    val showIntro: Boolean,
    val showTopUp: Boolean
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(OnboardingConfig::class.java)
    }
}
