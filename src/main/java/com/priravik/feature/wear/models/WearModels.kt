package com.priravik.feature.wear.models

import java.util.Locale

/** A trip as the watch shows it: its car (plate picture and text), route, features and locale. */
class WearTrip(
    val id: Long?,
    val description: String,
    val car: Pair<ByteArray?, String?>,
    val route: List<String>,
    val summary: String,
    val features: List<WearTripFeature>,
    val locale: Locale?
)

/** What the watch may offer for a trip; equal when of the same kind. */
sealed class WearTripFeature {
    val name: String = javaClass.simpleName
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass
    override fun hashCode() = javaClass.hashCode()

    class NeedConfirmDriver : WearTripFeature()
    class NeedСontinueSearch : WearTripFeature()
    class CancelTrip : WearTripFeature()
}

/** What the watch asks for; equal when of the same kind. */
sealed class WearActionType {
    val name: String = javaClass.simpleName
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass
    override fun hashCode() = javaClass.hashCode()

    class RequestTrips : WearActionType()
    class ConfirmDriver : WearActionType()
    class CancelTrip : WearActionType()
    class ContinueSearch : WearActionType()

    companion object {
        fun of(name: String?): WearActionType? = when (name) {
            "RequestTrips" -> RequestTrips()
            "ConfirmDriver" -> ConfirmDriver()
            "CancelTrip" -> CancelTrip()
            "ContinueSearch" -> ContinueSearch()
            else -> null
        }
    }
}

/** An action from the watch, with the trip it is about. */
class WearAction<T>(val type: WearActionType?, val data: T?)
