package com.priravik.priravik.utils.applinks

/** The activity component's part that fills [HostsActivity]'s fields (HostsBaseActivity calls it). */
interface HostsActivityInjector {
    fun injectHostsActivity(activity: HostsActivity)
}
