package com.priravik.priravik.api

import android.content.Context
import config.AppComponent
import debug.DebugManagerWrapper
import device.DeviceIdProvider
import utils.LocaleSettings

/**
 * The query parameters every API request carries (QueryParamsInjector adds them): platform, app
 * version, device id and the chosen language.
 */
class ParamsProvider(private val context: Context, private val debugManagerWrapper: DebugManagerWrapper) {

    fun queryParams(): Map<String, String> = linkedMapOf(
        "platform" to "android",
        "version" to AppComponent.versionName,
        "deviceId" to DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).deviceId(),
        "lang" to (LocaleSettings.instance().currentLanguage()?.languageCode?.takeIf { it.isNotEmpty() } ?: "en")
    )
}
