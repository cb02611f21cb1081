/*
 * Works out what a web view screen should load and reports the outcome through LiveData. init
 * reads the bundle arguments and fills the url placeholders. If the arguments give no url, it
 * takes the url from an account fetched inside a coroutine. postLoad then emits a load request on
 * loadRequestsData, or finishEvents hands the url back. activityResult carries a cancelled result
 * when the lookup fails or an exception is logged, and an OK result with a message after
 * sendAction. buildTitle depends on flags set by init, so init has to run first.
 */
package com.priravik.priravik.feature.other.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import debug.DebugManagerWrapper
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import ui.controls.SingleLiveEvent
import app.extensions.BooleanUtils
import app.interactor.AccountInteractor
import app.interactor.AuthRepository
import kotlinx.coroutines.launch
import device.DeviceIdProvider
import utils.LocaleSettings
import utils.ThemeProvider
import utils.ThreadUtils

class WebViewViewModel(
    private val authInteractor: AuthRepository,
    private val webViewInteractor: AccountInteractor,
    private val debugManagerWrapper: DebugManagerWrapper?
) : CoroutineViewModel() {

    var url: String? = null
        private set
    /**
     * True only when the bundle's own url is non-empty after substitution. An account url found
     * later does not change it, so buildTitle still returns a fallback title in that case.
     */
    private var hasUrl: Boolean = false
    private var replenishment: Boolean = false

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = loadingData

    private val actionResultEvent = SingleLiveEvent<Pair<Int, Intent?>>()
    val activityResult: LiveData<Pair<Int, Intent?>>
        get() = actionResultEvent

    /**
     * Holds the url, the headers and the POST body. postLoad always fills exactly one of the
     * headers or the body and leaves the other null.
     */
    private val loadRequestEvent = SingleLiveEvent<Triple<String?, HashMap<String, String>?, ByteArray?>>()
    val loadRequestsData: LiveData<Triple<String?, HashMap<String, String>?, ByteArray?>>
        get() = loadRequestEvent

    private val finishEvent = SingleLiveEvent<String>()

    val finishEvents: LiveData<String>
        get() = finishEvent

    // Substitutes the #authKey#, #udid#, #city# and #locale# placeholders in the url
    private fun applyUrlPlaceholders(context: Context, url: String?): String? {
        // A null or empty url comes back unchanged, so no current user or language is looked up.
        if (url.isNullOrEmpty()){
            return url
        }
        val currentUser = authInteractor.getCurrentUser()
        val currentLanguage = LocaleSettings.getInstance().getLanguage()
        return url
            .replace("#authKey#", currentUser.authKey.orEmpty())
            .replace("#udid#", ThreadUtils.getUdid(context, debugManagerWrapper).orEmpty())
            .replace("#city#", currentUser.city?.id?.toString().orEmpty())
            .replace("#locale#", currentLanguage?.languageCode.orEmpty())
    }

    /**
     * When there are no post params, the url is loaded with Udid and Dark-Theme headers. Otherwise
     * the params become the body as UTF-8 bytes, and no headers are sent.
     */
    private fun postLoad(context: Context, url: String?, postParams: String?) {
        if (postParams.isNullOrEmpty()) {
            val headers = HashMap<String, String>()
            val deviceId = Uri.encode(
                DeviceIdProvider(
                    context,
                    debugManagerWrapper?.getDebugManager()
                ).deviceId
            )
            // The Udid header is left out when the encoded device id is empty.
            if (deviceId.isNotEmpty()) {
                headers["Udid"] = deviceId
            }
            headers["Dark-Theme"] = ThemeProvider.getInstance().isDarkTheme.toString()
            loadRequestEvent.postOrSet(Triple(url, headers, null))
        } else {
            val data = postParams.toByteArray()
            loadRequestEvent.postOrSet(Triple(url, null, data))
        }
    }

    /**
     * Besides the base logging, each logged exception posts RESULT_CANCELED with no intent.
     */
    override fun logException(throwable: Throwable) {
        super.logException(throwable)
        actionResultEvent.postOrSet(Pair(Activity.RESULT_CANCELED, null))
    }

    /**
     * Returns null when init found a url in the arguments. Otherwise it picks the replenishment
     * text or the card-binding text.
     */
    fun buildTitle(context: Context): String? {
        return if (hasUrl) {
            null
        } else {
            if (replenishment) context.getString(R.string.account_replenishment) else context.getString(
                R.string.create_bind_card
            )
        }
    }

    fun init(context: Context, args: Bundle?) {
        url = applyUrlPlaceholders(context, args?.getString("web_url"))
        // A null url gives false through the elvis operator.
        hasUrl = url?.isNotEmpty() ?: false
        replenishment = BooleanUtils.isTrue(
            args?.getBoolean("replenishment", false)
        )
        var postParams = args?.getString("post_params")
        // Falls back to -1 when the key is missing or args is null, and that value is passed to
        // getAccount as it is.
        val accountId = args?.getInt("accountId", -1) ?: -1

        loadingData.postOrSet(true)
        launch {
            if (url.isNullOrEmpty()) {
                // An account whose url is null or empty is treated as no account at all.
                val account = webViewInteractor.getAccount(accountId)?.takeIf {
                    !it.url.isNullOrEmpty()
                }
                if (account != null) {
                    url = applyUrlPlaceholders(context, account.url)
                    postParams = account.postParams
                    // Only an explicit false (not for the web view) hands the url back through
                    // finishEvents; a null openInWebView still loads the page.
                    if (account.openInWebView == false) {
                        finishEvent.postOrSet(url)
                        return@launch
                    }
                } else {
                    // With no usable account there is nothing to load, so the result is cancelled.
                    actionResultEvent.postOrSet(Pair(Activity.RESULT_CANCELED, null))
                    return@launch
                }
            }
            postLoad(context, url, postParams)
        }
    }

    /**
     * A null action is ignored. Otherwise the interactor's reply goes back as a "message" extra
     * with RESULT_OK.
     */
    fun sendAction(action: String?) {
        if (action != null) {
            launch {
                val message = webViewInteractor.performAction(action)
                actionResultEvent.postOrSet(
                    Pair(
                        Activity.RESULT_OK,
                        Intent().putExtra("message", message)
                    )
                )
            }
        }
    }

    // Posts the value from background threads and sets it directly otherwise
    private fun <T> MutableLiveData<T>.postOrSet(value: T?) {
        // postValue is needed off the main thread because setting value directly is only allowed
        // on the main thread.
        if (ThreadUtils.isBackgroundThread()) {
            postValue(value)
        } else {
            this.value = value
        }
    }
}
