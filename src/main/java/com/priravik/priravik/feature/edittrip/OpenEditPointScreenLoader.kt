package com.priravik.priravik.feature.edittrip

/**
 * Обработчик события открытия экрана редактирования точки маршрута.
 * Передаёт список точек маршрута и позицию изменённой точки.
 */
class OpenEditPointScreenLoader(
    private val activity: EditTripActivity,
    private val pointIndex: Int
) {
    /**
     * Route points come from the view model's analytics callback on each call; pointIndex goes
     * through unchanged.
     */
    suspend operator fun invoke() {
        val pointAdapter = activity.pointAdapter
        val analytics = activity.viewModel.getAnalyticsCallback()
        pointAdapter.tripRoute(analytics.getRoutePoints(), pointIndex)
    }
}
