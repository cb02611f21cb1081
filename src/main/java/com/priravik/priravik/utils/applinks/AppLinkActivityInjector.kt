package com.priravik.priravik.utils.applinks

/** The activity component's part that fills [AppLinkActivity]'s fields (AppLinkBaseActivity calls it). */
interface AppLinkActivityInjector {
    fun injectAppLinkActivity(activity: AppLinkActivity)
}
