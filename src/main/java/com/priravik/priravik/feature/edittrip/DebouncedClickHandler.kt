package com.priravik.priravik.feature.edittrip

/**
 * Обработчик нажатия на кнопку нижней панели.
 * Если кнопка доступна, запускает лаунчер
 * с аргументом, полученным от ViewModel-и.
 *
 * @see EditTripViewModel.getAdditionalOptionsIntent
 */
class DebouncedClickHandler(
    private val activity: EditTripActivity
) {
    suspend operator fun invoke() {
        val binding = activity.binding
        // Does nothing if the footer button is disabled or no launcher is set; the intent is built
        // only when launching.
        if (binding.footerPanel.button.isEnabled) {
            activity.additionalOptionsLauncher?.let {
                val model = activity.viewModel
                it.launch(model.getAdditionalOptionsIntent(activity))
            }
        }
    }
}
