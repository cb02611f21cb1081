/*
 * Bundles the app name, udid, phone info and analytics transfer settings.
 */
package com.priravik.analytics.data.models

data class PriravikAnalyticsConfig(
    val appName: String,
    val udid: String,
    val phoneInfo: PhoneInfo,
    val analyticsTransferConfig: AnalyticsTransferConfig
)
