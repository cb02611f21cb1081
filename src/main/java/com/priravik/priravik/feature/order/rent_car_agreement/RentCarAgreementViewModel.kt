package com.priravik.priravik.feature.order.rent_car_agreement

import androidx.lifecycle.LiveData
import app.data.OrderRepository
import com.priravik.priravik.feature.core.CoroutineViewModel
import ui.controls.SingleLiveEvent

/** The rental terms of the order's tariff, opened from the agreement text under the order button. */
class RentCarAgreementViewModel(
    private val orderRepository: OrderRepository
) : CoroutineViewModel() {

    private val mutableAgreementUrl = SingleLiveEvent<String>()
    /** Each tap gives the terms' address once, for the screen to open. */
    val agreementUrl: LiveData<String> = mutableAgreementUrl

    /** A tariff without rental terms opens nothing. */
    fun openAgreement() {
        orderRepository.order.tariffs?.firstOrNull()?.rentCarAgreementUrl?.takeIf { it.isNotBlank() }?.let {
            mutableAgreementUrl.value = it
        }
    }
}
