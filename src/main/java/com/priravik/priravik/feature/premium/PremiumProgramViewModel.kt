package com.priravik.priravik.feature.premium

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.AuthRepository
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.ActivatePromoCodeResponse
import com.priravik.priravik.struct.SharePromoResponse
import com.priravik.priravik.struct.SharePromoResponseEx
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent

/**
 * The promo program screen: activating a promo code, the user's own code to share and the list of
 * bonus promos. A guest sees only the login prompt.
 */
class PremiumProgramViewModel(
    private val authInteractor: AuthRepository,
    private val serverApi: PriravikApi
) : CoroutineViewModel() {

    private val authorizedData = MutableLiveData<Boolean>()
    private val loadingData = MutableLiveData<Boolean>()
    private val promoCodeData = MutableLiveData<String?>()
    private val sharePromoData = MutableLiveData<SharePromoResponse?>()
    private val promoListData = MutableLiveData<List<SharePromoResponseEx>?>()
    private val activateResultEvent = SingleLiveEvent<ActivatePromoCodeResponse?>()
    private val loginRequestEvent = SingleLiveEvent<Unit>()
    private val closeRequestEvent = SingleLiveEvent<Unit>()

    fun authorized(): LiveData<Boolean> = authorizedData
    fun loading(): LiveData<Boolean> = loadingData
    fun promoCode(): LiveData<String?> = promoCodeData
    fun sharePromo(): LiveData<SharePromoResponse?> = sharePromoData
    fun promoList(): LiveData<List<SharePromoResponseEx>?> = promoListData
    fun activateResult(): LiveData<ActivatePromoCodeResponse?> = activateResultEvent
    fun loginRequest(): LiveData<Unit> = loginRequestEvent
    fun closeRequest(): LiveData<Unit> = closeRequestEvent

    /**
     * A deep-link "code" only pre-fills the field; a guest who follows such a link is asked to log
     * in. A session without promo codes closes the screen.
     */
    fun load(context: Context, uri: Uri?) {
        val code = uri?.getQueryParameter("code")
        if (!code.isNullOrBlank()) promoCodeData.value = code
        if (!authInteractor.isAuthorized()) {
            authorizedData.value = false
            if (!code.isNullOrBlank()) loginRequestEvent.value = Unit
            return
        }
        if (authInteractor.getLoginFlags()?.isPromocodeAvailable == false) {
            closeRequestEvent.value = Unit
            return
        }
        refresh()
    }

    /** The bonus list when there is one, else the user's own code to share. */
    fun refresh() {
        val authorized = authInteractor.isAuthorized()
        authorizedData.value = authorized
        if (!authorized) return
        loadingData.value = true
        launch {
            val promos = runCatching { serverApi.getSharePromoList() }.getOrNull()
            if (!promos.isNullOrEmpty()) {
                promoListData.value = promos
            } else {
                sharePromoData.value = runCatching { serverApi.getSharePromo() }.getOrNull()
            }
            loadingData.value = false
        }
    }

    /** The result goes to activateResult; an accepted code reloads the promos. */
    fun activatePromoCode(code: String) {
        launch {
            val response = authInteractor.activatePromoCode(code.trim())
            activateResultEvent.value = response
            if (response.success) refresh()
        }
    }
}
