package com.priravik.priravik

import com.appsflyer.AppsFlyerConversionListener

/**
 * Handed to AppsFlyer's init; the app acts on no conversion data at start.
 */
class AppsFlyerInitListener : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) = Unit

    override fun onConversionDataFail(error: String?) = Unit

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) = Unit

    override fun onAttributionFailure(error: String?) = Unit
}
