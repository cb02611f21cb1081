package com.priravik.priravik.feature.voip

/** The activity component implements this so VoIpCallBaseActivity can fill the screen's fields. */
interface VoIpCallActivityInjector {
    fun injectVoIpCallActivity(activity: VoIpCallActivity)
}
