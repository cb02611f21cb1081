package com.priravik.priravik.feature.order

import agreement.AgreementFlow
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.OrderRepository
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.Order
import com.priravik.tools.remoteconfig.RemoteConfigManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import utils.postOrSetValue

/**
 * How the order button places the order: at once (NORMAL), or, for a tariff with rental terms,
 * after the rider accepts them on a panel of their own (AGREEMENT_PANEL) or with the button itself
 * (AGREEMENT_ON_MAIN, when remote config names that button's label). UNKNOWN until a tariff is
 * chosen.
 */
class CreateOrderFlowViewModel(
    private val orderRepository: OrderRepository,
    private val remoteConfig: RemoteConfigManager
) : CoroutineViewModel() {

    private val mutableCreateOrderFlow = MutableLiveData(AgreementFlow.UNKNOWN)
    val createOrderFlow: LiveData<AgreementFlow> = mutableCreateOrderFlow

    init {
        orderRepository.orderFlow
            .map { it.createOrderFlow() }
            .distinctUntilChanged()
            .onEach { mutableCreateOrderFlow.postOrSetValue(it) }
            .catch {}
            .launchIn(this)
    }

    private fun Order.createOrderFlow(): AgreementFlow {
        val tariff = tariffs?.firstOrNull() ?: return AgreementFlow.UNKNOWN
        return when {
            tariff.rentCarAgreementUrl.isNullOrBlank() -> AgreementFlow.NORMAL
            remoteConfig.getCachedString("agreementOnMainButtonText").isNullOrBlank() -> AgreementFlow.AGREEMENT_PANEL
            else -> AgreementFlow.AGREEMENT_ON_MAIN
        }
    }
}
