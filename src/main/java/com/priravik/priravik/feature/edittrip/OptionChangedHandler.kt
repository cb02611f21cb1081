package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.struct.Option

/**
 * Обработчик события выбора/снятия опции.
 * Отсылает измененную опцию ViewModel-и.
 *
 * @see EditTripViewModel.changeOption
 */
class OptionChangedHandler(
    private val activity: EditTripActivity,
    private val option: Option
) {
    /**
     * Forwards the option unchanged to the view model; nothing else happens here.
     */
    suspend operator fun invoke() {
        val model = activity.viewModel
        model.changeOption(option)
    }
}
