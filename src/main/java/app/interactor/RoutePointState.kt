/*
 * Models loading a route point as idle, loading, a result holding the response, or an error with
 * an optional cause.
 */
package app.interactor

import com.priravik.priravik.struct.RoutePointResponse

sealed class RoutePointState {
    object IdleState : RoutePointState()
    object LoadingState : RoutePointState()
    class ResultState(val point: RoutePointResponse) : RoutePointState()
    class ErrorState(val error: Throwable? = null) : RoutePointState()
}
