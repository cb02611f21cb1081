/*
 * Holds the payment method shown on a details screen, restores it from a Bundle, and exposes its
 * default and promo state, card info, card list and card operation results as LiveData.
 * loadFromBundle should run before the other calls, since it fills paymentMethod, which
 * refreshBankCards needs. saveState writes the same two keys that loadFromBundle reads. Card
 * operations run in coroutines and post their results, and deleteBankCard follows its call with a
 * refresh that replaces the method's own card list in place.
 */
package com.priravik.priravik.feature.payments.account.details

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.SuccessMessageResponse
import app.extensions.orZero
import app.interactor.AuthRepository
import app.interactor.PaymentRepository
import kotlinx.coroutines.launch
import app.model.EmptyResponse
import app.model.PaymentDetailsDataset

class PaymentDetailsViewModel(
        private val authInteractor: AuthRepository,
        private val paymentsInteractor: PaymentRepository
) : CoroutineViewModel() {

    private val isDefaultEvent = MutableLiveData<Boolean>()
    val isDefault: LiveData<Boolean> = isDefaultEvent

    private val cardInfoEvent = MutableLiveData<PaymentDetailsDataset>()
    val cardInfo: LiveData<PaymentDetailsDataset> = cardInfoEvent

    private val bankCardsEvent = MutableLiveData<List<BankCard>>()
    val bankCards: LiveData<List<BankCard>> = bankCardsEvent

    private val unbindResultEvent = MutableLiveData<Pair<Long, EmptyResponse?>>()
    val unbindResult: LiveData<Pair<Long, EmptyResponse?>> = unbindResultEvent

    private val setDefaultResultEvent = MutableLiveData<SuccessMessageResponse>()
    val setDefaultResult: LiveData<SuccessMessageResponse> = setDefaultResultEvent

    private var paymentMethod: PaymentMethod? = null
    /**
     * -1 marks that no card id is stored; saveState and loadFromBundle carry it across recreation.
     */
    private var unbindCardId: Long = -1L

    fun saveState(outState: Bundle) {
        outState.putParcelable("payment_method", paymentMethod)
        outState.putLong("unbind_card", unbindCardId)
    }

    fun loadFromBundle(bundle: Bundle?) {
        paymentMethod = bundle?.getParcelable("payment_method")
        // A null bundle gives -1, but a bundle without the key gives getLong's default of 0.
        unbindCardId = bundle?.getLong("unbind_card") ?: -1L

        val loginFlags = authInteractor.getLoginFlags()
        // Promo counts as enabled only when cardLimit is above zero.
        val isEnablePromo = (loginFlags?.cardLimit.orZero()) > 0

        // For example, cardLimit 3 with the title "Visa" gives true; cardLimit 0, or a blank or
        // null title, gives false.
        val isDefaultRes = isEnablePromo && !(paymentMethod?.title.isNullOrBlank())
        isDefaultEvent.value = isDefaultRes

        // These assignments use value rather than postValue, so loadFromBundle must be called on
        // the main thread.
        cardInfoEvent.value = PaymentDetailsDataset(paymentMethod, isEnablePromo, paymentsInteractor.hasPaymentMethods())
    }

    fun deleteBankCard(cardId: Int?, bankCardId: Long?) {
        // Null ids and negative bank card ids, such as the -1 default, are ignored and nothing is
        // posted.
        if (cardId != null && bankCardId != null && bankCardId >= 0) {
            launch {
                val unbindResult = paymentsInteractor.getBindingInfo(cardId, bankCardId)
                // The result is paired with bankCardId so the observer knows which card it belongs
                // to, even when the response is null.
                unbindResultEvent.postValue(Pair(bankCardId, unbindResult))
                refreshBankCards()
            }
        }
    }

    fun setDefaultBankCard(paymentMethodId: Int, bankCardId: Long?) {
        launch {
            // The response from unbindCard is posted as it is to setDefaultResult, with no card id
            // attached.
            val response = paymentsInteractor.unbindCard(paymentMethodId, bankCardId)
            setDefaultResultEvent.postValue(response)
        }
    }

    fun refreshBankCards() {
        // With no method or no ownerId, nothing loads and bankCards keeps its last value.
        paymentMethod?.ownerId?.let { ownerId ->
            launch {
                val cards = paymentsInteractor.getBankCards(ownerId)
                // The method's own list is cleared and refilled in place, so a null result leaves
                // it empty and a later saveState writes the refreshed cards.
                paymentMethod?.bankCards?.apply {
                    clear()
                    if (cards != null) {
                        addAll(cards)
                    }
                }
                // Observers get an empty list rather than null when loading returns nothing.
                bankCardsEvent.postValue(cards ?: listOf())
            }
        }
    }

}
