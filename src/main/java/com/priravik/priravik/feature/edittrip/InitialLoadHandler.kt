package com.priravik.priravik.feature.edittrip

/**
 * Обработчик события первоначальной загрузки экрана.
 *
 * @see EditTripViewModel.onPaymentMethodsChanged
 */
class InitialLoadHandler(
    private val activity: EditTripActivity
) {
    /**
     * Only triggers the view model's options refresh and reads nothing back.
     */
    suspend operator fun invoke() {
        val model = activity.viewModel
        model.onPaymentMethodsChanged()
    }
}
