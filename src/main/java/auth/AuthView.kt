package auth

import android.net.Uri
import com.priravik.priravik.feature.core.BaseViewContract
import com.priravik.priravik.struct.City

/**
 * The screen an AppController reports to: deep-link actions, messages, a suggested city, the end
 * of an authorization.
 */
interface AuthView : BaseViewContract {
    fun onAction(action: String, uri: Uri?) {}

    fun onMessage(message: Any): Boolean = false

    /** True when the screen took the message (e.g. an update link) and the session is to end. */
    fun onMessageLink(message: String, link: String): Boolean = false

    fun onCleared() {}

    fun onCitySelected(city: City, isGPS: Boolean) {}
}
