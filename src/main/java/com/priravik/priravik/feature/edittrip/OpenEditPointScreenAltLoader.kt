package com.priravik.priravik.feature.edittrip

/**
 * Обработчик события открытия экрана редактирования точки маршрута.
 * Передаёт список точек маршрута и позицию изменённой точки.
 */
class OpenEditPointScreenAltLoader(
    private val activity: EditTripActivity,
    private val pointIndex: Int
) {
    /**
     * Route points are read from the analytics callback on every call; pointIndex is forwarded
     * unchanged.
     */
    suspend operator fun invoke() {
        val pointAdapter = activity.pointAdapter
        val analytics = activity.viewModel.getAnalyticsCallback()
        pointAdapter.tripRoute(analytics.getRoutePoints(), pointIndex)
    }
}
