/*
 * Callbacks a screen implements for errors, retries, actions, links, finishing and city choice.
 * Only onRetryRequested has no empty default.
 */
package app.interactor

import android.net.Uri
import com.priravik.priravik.struct.City

interface UiCallbacks {
    fun onError(ex: Exception) {}
    fun onRetryRequested()
    fun onAction(action: String, uri: Uri?) {}
    fun showMessageWithLink(message: String, link: String) {}
    fun onFinish() {}
    fun onCitySelected(city: City, isDestination: Boolean) {}
}
