/*
 * Backs an options screen for an order that was put in the memory cache under "ORDER_OBJECT".
 * applyIntent must run first: it reads that order and the intent extras, then publishes the
 * visible options, phone, comment, login and tariff flags, and the initial calculation state
 * through LiveData. calculate asks the server for a cost, but only once markLoaded has run and
 * calculation was enabled. setComment and saveOptionsToCache pass the user's edits on, either to
 * order submission or to shared cache keys for another screen to read.
 */
package com.priravik.priravik.feature.options.additional

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cache.MemoryCache
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.feature.phones.PhoneFormatter
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager
import app.extensions.orFalse
import helpers.getOnlyAvailable
import app.interactor.AuthRepository
import app.interactor.OrderSubmitter
import app.interactor.PhoneScreenProvider
import app.interactor.TariffRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent
import app.model.OrderView
import utils.ThreadUtils

class AdditionalOptionsViewModel(
    private val serverApi: PriravikApi,
    private val authInteractor: AuthRepository,
    private val tariffsInteractor: TariffRepository,
    private val phoneInteractor: PhoneScreenProvider,
    private val memoryCache: MemoryCache,
    private val remoteConfigManager: RemoteConfigManager,
    private val tripDetailsInteractor: OrderSubmitter
) : CoroutineViewModel() {

    /**
     * Holds the order, the options to show and a snapshot of the selected ids taken when the value
     * was emitted.
     */
    private val mutableOptions = MutableLiveData<Triple<OrderView, List<Option>, List<Int>>>()
    val options: LiveData<Triple<OrderView, List<Option>, List<Int>>> = mutableOptions

    private val mutableComment = MutableLiveData<String>()
    val comment: LiveData<String> = mutableComment

    private val mutableTariffFlag = MutableLiveData<Boolean>()
    val tariffFlag: LiveData<Boolean> = mutableTariffFlag

    private val mutablePhones = MutableLiveData<Pair<String, PhoneFormatter>>()
    val phones: LiveData<Pair<String, PhoneFormatter>> = mutablePhones

    private val mutableLoginRequired = MutableLiveData<Boolean>()
    val loginRequired: LiveData<Boolean> = mutableLoginRequired

    /**
     * The first value is true before and during a calculation and false once it ends. The second
     * is true only after a successful response with a non-blank priceText.
     */
    private val mutableCalculateState = MutableLiveData<Pair<Boolean, Boolean>>()
    val calculateState: LiveData<Pair<Boolean, Boolean>> = mutableCalculateState

    private val mutableCalculateResult = MutableLiveData<Pair<CalculateResponse?, Tariff?>>()
    val calculateResult: LiveData<Pair<CalculateResponse?, Tariff?>> = mutableCalculateResult

    private val mutableCloseEvent = SingleLiveEvent<Unit>()
    val closeEvent: LiveData<Unit> = mutableCloseEvent

    /**
     * Replaced as a whole by each applyIntent call.
     */
    private var selectedOptionIds: ArrayList<Int> = arrayListOf()
    private var order: OrderView? = null
    /**
     * Set by markLoaded; calculate does nothing while this is false.
     */
    private var loaded = false
    private var canCalculate = false
    private var templateMode = false
    private var orderMode = false
    /**
     * Kept so that a new calculate call cancels the previous request and only the latest result is
     * published.
     */
    private var calculateJob: Job? = null

    /**
     * Every LiveData write here uses setValue on the main thread and postValue elsewhere, because
     * LiveData allows setValue only on the main thread. If the cache holds no OrderView, only
     * closeEvent and the calculation state are published.
     */
    fun applyIntent(intent: Intent?) {
        order = memoryCache.get("ORDER_OBJECT") as? OrderView
        selectedOptionIds = intent?.getIntegerArrayListExtra("options") ?: arrayListOf()
        orderMode = intent?.getBooleanExtra("order", false).orFalse()
        templateMode = intent?.getBooleanExtra("template", false).orFalse()
        val allOptions = intent?.getBooleanExtra("all_options", false).orFalse()

        // A local copy lets the mutable property be smart-cast after the null check.
        val order = order
        if (order == null) {
            if (ThreadUtils.isMainThread()) mutableCloseEvent.setValue(Unit) else mutableCloseEvent.postValue(Unit)
        } else {
            // With "all_options" set, every option of the order is shown; otherwise the list is
            // filtered, and a null list becomes empty.
            val availableOptions =
                if (allOptions) order.options else order.options.getOnlyAvailable()
            val optionsValue = Triple(order, availableOptions ?: emptyList(), selectedOptionIds.toList())
            if (ThreadUtils.isMainThread()) mutableOptions.setValue(optionsValue) else mutableOptions.postValue(optionsValue)
            val phonesValue = Pair(order.getPhone() ?: "", phoneInteractor.getPhoneScreen())
            if (ThreadUtils.isMainThread()) mutablePhones.setValue(phonesValue) else mutablePhones.postValue(phonesValue)
            val loginRequiredValue = computeLoginRequired()
            if (ThreadUtils.isMainThread()) mutableLoginRequired.setValue(loginRequiredValue) else mutableLoginRequired.postValue(loginRequiredValue)
            val commentValue = order.subtitle ?: ""
            if (ThreadUtils.isMainThread()) mutableComment.setValue(commentValue) else mutableComment.postValue(commentValue)
            val tariffFlagValue = isTariffAllowed()
            if (ThreadUtils.isMainThread()) mutableTariffFlag.setValue(tariffFlagValue) else mutableTariffFlag.postValue(tariffFlagValue)
        }

        // Remote config can turn calculation off whatever the intent says; a missing extra also
        // means off.
        canCalculate = if (ThreadUtils.isCalculateDisabled(remoteConfigManager)) {
            false
        } else {
            intent?.getBooleanExtra("canCalculate", false).orFalse()
        }

        if (canCalculate) {
            val state = Pair(true, false)
            if (ThreadUtils.isMainThread()) mutableCalculateState.setValue(state) else mutableCalculateState.postValue(state)
        } else {
            val state = Pair(false, false)
            if (ThreadUtils.isMainThread()) mutableCalculateState.setValue(state) else mutableCalculateState.postValue(state)
        }
    }

    /**
     * Stores clone() results instead of the order's own Option objects, and sets NEED_READ_OPTIONS
     * so a reader knows the other keys are fresh. A null otherPhone is stored as is.
     */
    fun saveOptionsToCache(comment: String, otherPhone: String?) {
        val list = arrayListOf<Option>()
        order?.options?.let {
            for (option in it) list.add(option.clone())
        }
        memoryCache.put("NEED_READ_OPTIONS", true)
        memoryCache.put("OPTIONS", list)
        memoryCache.put("COMMENT", comment)
        memoryCache.put("OTHER_PHONE", otherPhone)
    }

    /**
     * Sets the order's phone; a null phone does nothing. Only in order mode with a non-empty phone
     * is the order's state submitted, and only if that state is non-null.
     */
    fun setComment(phone: String?) {
        if (phone != null) {
            order?.setPhone(phone)
            if (orderMode && phone.isNotEmpty()) {
                launch {
                    order?.state?.let { tripDetailsInteractor.submitOrder(it) }
                }
            }
        }
    }

    fun markLoaded() {
        loaded = true
    }

    fun calculate() {
        if (canCalculate && loaded) {
            calculateJob?.cancel()
            calculateJob = launch {
                val loadingState = Pair(true, false)
                if (ThreadUtils.isMainThread()) mutableCalculateState.setValue(loadingState) else mutableCalculateState.postValue(loadingState)
                // The order's id is sent only when the order is also a Status; otherwise null is
                // passed. A null order leaves result null.
                val result = order?.let { serverApi.calculateOrderCost((it as? Status)?.id, it.state) }
                // For example, a response with success true and priceText "  " gives a blank text,
                // so doneState becomes (false, false).
                val text = result.takeIf { it?.success == true }?.priceText
                val doneState = Pair(false, text.isNullOrBlank().not())
                if (ThreadUtils.isMainThread()) mutableCalculateState.setValue(doneState) else mutableCalculateState.postValue(doneState)
                // Pairs the response with the first tariff matching the order's indexes; either
                // may be null.
                val resultValue = Pair(result, tariffsInteractor.getTariffsByIds(order?.indexes).firstOrNull())
                if (ThreadUtils.isMainThread()) mutableCalculateResult.setValue(resultValue) else mutableCalculateResult.postValue(resultValue)
            }
        }
    }

    private fun isTariffAllowed(): Boolean {
        // With no matching tariff, the tariff is treated as allowed.
        return tariffsInteractor.getTariffsByIds(order?.indexes).firstOrNull()?.isAllowed ?: true
    }

    private fun computeLoginRequired(): Boolean {
        // Template mode never asks for login; otherwise missing login flags count as false.
        return if (templateMode) {
            false
        } else {
            authInteractor.getLoginFlags()?.loginRequired.orFalse()
        }
    }
}
