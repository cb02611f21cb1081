// Stand-in for the session params of the in-house analytics library (not served anywhere).
package com.priravik.analytics.data.models

sealed class SessionParam {
    data class Udid(val value: String) : SessionParam()
    data class IdBase(val value: Int) : SessionParam()
    data class IdLogin(val value: Int) : SessionParam()
    data class Locale(val value: String) : SessionParam()
    data class Location(val value: android.location.Location?) : SessionParam()
}
