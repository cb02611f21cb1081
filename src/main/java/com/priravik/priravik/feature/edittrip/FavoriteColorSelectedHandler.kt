package com.priravik.priravik.feature.edittrip

/**
 * Обработчик выбора цвета в разделе избранного.
 * Передаёт выбранное значение ViewModel-и.
 */
class FavoriteColorSelectedHandler(
    private val activity: EditTripActivity,
    private val comment: String
) {
    /**
     * Sends the analytics event first, then passes comment to the view model.
     */
    suspend operator fun invoke() {
        activity.analytics.onColorSelected()
        val model = activity.viewModel
        model.setComment(comment)
    }
}
