package com.priravik.priravik.struct

import com.priravik.priravik.struct.status.Plate

/**
 * A joint (intercity) trip as its screen shows it: route, driver and car, seats, price, and what
 * the user may do (book, cancel, call, chat, write to support).
 */
class JointTripInfo(
    @JvmField val id: Long? = null,
    val orderId: Long? = null,
    val booked: Boolean? = null,
    val canBook: Boolean? = null,
    val callAvailable: Boolean? = null,
    val cancelAvailable: Boolean? = null,
    val chatAvailable: Boolean? = null,
    val feedbackAvailable: Boolean? = null,
    val isCanceled: Boolean? = null,
    val isClosed: Boolean? = null,
    val isFull: Boolean? = null,
    val isReserved: Boolean? = null,
    val freeSeats: Int? = null,
    val passengersCount: Int? = null,
    val carDescription: String? = null,
    val clientInfo: ClientInfo? = null,
    val details: Details? = null,
    val driver: Driver? = null,
    val priceDetails: PriceInfo? = null,
    val route: Route? = null,
    val requiredFields: List<RequiredProfileField>? = null
) : JsonParcelable() {

    fun getId() = id

    /** The trip options its interactor holds (as a Status keeps them); not part of the JSON. */
    @Transient
    var externalOptions: TripExternalOptions? = null

    fun applySettings(settings: TripExternalOptions?) {
        externalOptions = settings
    }

    class ClientInfo(val bookedSeats: Int? = null)

    class Details(val title: String? = null, val text: String? = null)

    class PriceInfo(val price: String? = null, val comment: String? = null)

    class Route(
        val title: String? = null,
        val points: List<JointTripPoint>? = null,
        val geometry: List<Coordinate>? = null
    )

    class Coordinate(val lat: Double? = null, val lon: Double? = null)

    /** The driver of a joint trip, with photo, rating and car. */
    class Driver(
        val name: String? = null,
        val photo: Photo? = null,
        val rating: Rating? = null,
        val auto: Auto? = null
    )

    class Photo(val url: String? = null, val fullUrl: String? = null)

    class Rating(val value: Double? = null)

    class Auto(val plate: Plate? = null)

    companion object {
        @JvmField val CREATOR = Creator(JointTripInfo::class.java)
    }
}
