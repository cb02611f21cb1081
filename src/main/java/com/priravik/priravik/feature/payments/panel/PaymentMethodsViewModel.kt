/*
 * Holds a list of payment methods and the selected one for a UI, published through LiveData
 * together with empty and has-methods flags and one-shot error and update events. setArguments
 * reads a trip id, a selected method and tariffs from a Bundle. When there is no trip it shows
 * cached methods first, then registers the inner observer with the payment repository and requests
 * fresh methods. The observer keeps the selection, may append a registration entry and publishes
 * the result. Every LiveData write uses value on the main thread and postValue elsewhere.
 */
package com.priravik.priravik.feature.payments.panel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.kaspro.KasproAccount
import com.priravik.priravik.struct.kaspro.KasproAccountType
import network.NetworkManager
import ui.controls.SingleLiveEvent
import cache.MemoryCache
import utils.ThreadUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.data.KasproAccountStore
import app.interactor.PaymentMethodsListener
import app.interactor.PaymentRepository
import app.interactor.TypeRepository

internal class PaymentMethodsViewModel(
    private val kasproRepository: KasproAccountStore,
    private val onboardingInteractor: TypeRepository,
    private val paymentsInteractor: PaymentRepository,
    private val networkManager: NetworkManager,
    private val memoryCache: MemoryCache
) : CoroutineViewModel() {

    /**
     * The first element is the full list shown to the UI; the second is the selected method, which
     * may be null or may be absent from the list.
     */
    private val _paymentMethods =
        MutableLiveData<Pair<List<PaymentMethod>, PaymentMethod?>>()

    val paymentMethods: LiveData<Pair<List<PaymentMethod>, PaymentMethod?>> get() = _paymentMethods

    private val _isEmpty = MutableLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> get() = _isEmpty

    private val _hasPaymentMethods = MutableLiveData<Boolean>()
    val hasPaymentMethods: LiveData<Boolean> get() = _hasPaymentMethods

    /**
     * Carries a string resource id rather than message text.
     */
    private val _error = SingleLiveEvent<Int>()
    val error: LiveData<Int> get() = _error

    private val _updated = SingleLiveEvent<Unit>()
    val updated: LiveData<Unit> get() = _updated

    /**
     * Null when no trip was given. It decides whether cached methods are shown and is passed to
     * every getPaymentMethods call.
     */
    private var tripId: Long? = null
    private var selectedTariffs: ArrayList<Int>? = null

    private inner class PaymentMethodsObserver :
        PaymentMethodsListener {
        /**
         * When the result is null or empty and the network is offline, this emits an error and
         * then an update event. Otherwise it rebuilds the selection and publishes a non-empty
         * list, or only signals an update for an empty one.
         */
        override fun onPaymentMethods(paymentMethods: List<PaymentMethod>?) {
            if (paymentMethods.isNullOrEmpty() && !networkManager.isOnline()) {
                if (ThreadUtils.isMainThread()) {
                    _error.value = R.string.ProgramErrorMsg
                } else {
                    _error.postValue(R.string.ProgramErrorMsg)
                }
                if (paymentMethods.isNullOrEmpty()) {
                    if (ThreadUtils.isMainThread()) {
                        _updated.value = Unit
                    } else {
                        _updated.postValue(Unit)
                    }
                } else {
                    hideProgress()
                }
            } else {
                // The selection is matched in three steps: first the same positive id and a
                // case-insensitive equal name, then the same positive id only, else the previous
                // selection is kept. For example, a selection of id 5 "Card" matches a new item id
                // 5 "card". A selection with a null id never matches, because the id must be above
                // 0, so the old object is kept.
                val selected = _paymentMethods.value?.second
                val paymentMethod = paymentMethods?.firstOrNull {
                    it.id == selected?.id && (it.id ?: 0) > 0 && it.name.equals(selected?.name, true)
                } ?: paymentMethods?.firstOrNull {
                    it.id == selected?.id && (it.id ?: 0) > 0
                } ?: selected
                if (!paymentMethods.isNullOrEmpty()) {
                    // A copy, so the appended entry does not change the list handed in by the
                    // listener.
                    val paymentMethodsArray = ArrayList(paymentMethods)
                    val account: KasproAccount? = kasproRepository.get().value
                    // Unregistered accounts get a synthetic entry with only a type, appended after
                    // the real methods.
                    if (account?.accountType == KasproAccountType.NotRegistered) {
                        paymentMethodsArray.add(
                            PaymentMethod(
                                type = "LocalRegisterKaspro",
                            )
                        )
                    }
                    updatePaymentMethods(paymentMethodsArray, paymentMethod)
                } else {
                    if (ThreadUtils.isMainThread()) {
                        _updated.value = Unit
                    } else {
                        _updated.postValue(Unit)
                    }
                }
            }
        }
    }

    /**
     * This one instance is passed to registerListener from both onStart and setArguments.
     */
    private val observer = PaymentMethodsObserver()

    /**
     * Publishes the list and the selection, then clears both loading flags.
     */
    private fun updatePaymentMethods(
        paymentMethods: ArrayList<PaymentMethod>,
        paymentMethod: PaymentMethod?,
    ) {
        if (ThreadUtils.isMainThread()) {
            _paymentMethods.value = paymentMethods to paymentMethod
        } else {
            _paymentMethods.postValue(paymentMethods to paymentMethod)
        }
        hideProgress()
    }

    /**
     * Sets both isEmpty and hasPaymentMethods to false, which ends whichever state setArguments or
     * the refresh turned on.
     */
    private fun hideProgress() {
        if (ThreadUtils.isMainThread()) {
            _isEmpty.value = false
        } else {
            _isEmpty.postValue(false)
        }
        if (ThreadUtils.isMainThread()) {
            _hasPaymentMethods.value = false
        } else {
            _hasPaymentMethods.postValue(false)
        }
    }

    fun onStart() {
        paymentsInteractor.registerListener(observer)
    }

    suspend fun isSupportedType(type: String): Boolean {
        return onboardingInteractor.isSupportedType(type)
    }

    fun setArguments(bundle: Bundle?) {
        // A missing key yields the -1 default, which becomes null, so tripId is never -1.
        tripId = bundle?.getLong("extraTripId", -1L)?.takeIf { it != -1L }
        val selectedPaymentMethod = bundle?.getParcelable<PaymentMethod>("extraSelectedPaymentMethod")
        selectedTariffs = bundle?.getIntegerArrayList("extraSelectedTariffs")

        val paymentMethods = ArrayList<PaymentMethod>()
        // With a trip id the list starts empty, so isEmpty is set and the fetch starts without
        // delay.
        if (tripId == null) {
            val cached = paymentsInteractor.getCachedPaymentMethods()
            if (cached.isNotEmpty()) {
                paymentMethods.addAll(cached)
                val account: KasproAccount? =
                    memoryCache.get("KasproAccount") as? KasproAccount
                if (account?.accountType == KasproAccountType.NotRegistered) {
                    paymentMethods.add(
                        PaymentMethod(
                            type = "LocalRegisterKaspro",
                        )
                    )
                }
            }
        }
        // The selection from the Bundle is published even when the list is empty.
        if (ThreadUtils.isMainThread()) {
            _paymentMethods.value = paymentMethods to selectedPaymentMethod
        } else {
            _paymentMethods.postValue(paymentMethods to selectedPaymentMethod)
        }

        if (paymentMethods.isEmpty()) {
            if (ThreadUtils.isMainThread()) {
                _isEmpty.value = true
            } else {
                _isEmpty.postValue(true)
            }
        } else {
            if (ThreadUtils.isMainThread()) {
                _hasPaymentMethods.value = true
            } else {
                _hasPaymentMethods.postValue(true)
            }
        }

        launch {
            // Waits 300 ms when cached methods are already shown and 0 ms otherwise. Registration
            // happens before the request.
            delay(if (paymentMethods.isNotEmpty()) 300L else 0L)
            paymentsInteractor.registerListener(observer)
            paymentsInteractor.getPaymentMethods(tripId, selectedTariffs)
        }
    }

    /**
     * Sets the same flags as setArguments, based on the currently published list, then asks again
     * for fresh methods without registering the listener.
     */
    fun updatePaymentMethods() {
        if (paymentMethods.value?.first.isNullOrEmpty()) {
            if (ThreadUtils.isMainThread()) {
                _isEmpty.value = true
            } else {
                _isEmpty.postValue(true)
            }
        } else {
            if (ThreadUtils.isMainThread()) {
                _hasPaymentMethods.value = true
            } else {
                _hasPaymentMethods.postValue(true)
            }
        }
        launch {
            paymentsInteractor.getPaymentMethods(tripId, selectedTariffs)
        }
    }
}
