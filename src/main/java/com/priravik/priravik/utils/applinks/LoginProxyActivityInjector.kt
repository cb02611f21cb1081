package com.priravik.priravik.utils.applinks

/** The activity component's part that fills [LoginProxyActivity]'s fields (LoginProxyBaseActivity calls it). */
interface LoginProxyActivityInjector {
    fun injectLoginProxyActivity(activity: LoginProxyActivity)
}
