/*
 * Gives screens a joint trip's data and commands. It offers display text, driver details, route
 * locations and points, and checks that gate editing, repeating, feedback, calls, chat and
 * cancelling. Its actions book seats, call the driver, save name fields, cancel, or move to the
 * next step. Trip updates are controlled through the paired startTripUpdates and stopTripUpdates.
 */
package com.priravik.priravik.feature.joint_trip

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.JointTripPoint
import com.priravik.priravik.struct.KeyValue

interface JointTripView {

    fun getRouteTitle(): String?

    fun getPrice(): CharSequence

    fun getPriceComment(): CharSequence

    fun getDetailsText(): CharSequence

    fun getDetailsTitle(): CharSequence

    fun getCarDescription(): CharSequence

    fun canBook(): Boolean

    fun getTripId(): Long?

    fun getDriverFullPhotoUrl(): String?

    fun getDriverRating(): String?

    fun getDriverName(): String?

    fun getDriverPhoto(): Bitmap?

    fun startTripUpdates(immediately: Boolean = false)

    /**
     * Context may be null here and in feedbackTicketSelected, so implementations must handle a
     * missing context.
     */
    fun feedbackTrip(context: Context?)

    /**
     * The context is nullable, as for feedbackTrip.
     */
    fun feedbackTicketSelected(context: Context?, ticket: KeyValue)

    fun handleIntent(intent: Intent?)

    fun getPointLocations(): List<Location>

    fun getRoute(): List<Location>

    fun getPoints(): List<JointTripPoint>

    fun getTripInfo(): JointTripInfo?

    fun bookFreeSeats(seatsCount: Int)

    fun getSeatsCount(): Int

    fun getUnreadCount(): Int

    fun requestTripContacts()

    fun hasDriverPhoto(): Boolean

    fun isEditAvailable(): Boolean

    fun isRepeatAvailable(): Boolean

    fun isFeedbackAvailable(): Boolean

    fun isCallAvailable(): Boolean

    fun callToDriver(typeContact: String, typeMethod: String)

    fun saveFio(name: String?, surname: String?, patronymic: String?)

    /**
     * Counterpart of startTripUpdates, whose immediately flag defaults to false.
     */
    fun stopTripUpdates()

    fun getSeats(): Int

    fun isCancelable(): Boolean

    fun cancelTrip()

    fun nextButtonClick()

    fun isChatAvailable(): Boolean

    /**
     * Receives the form view along with the intent, so navigation can act on that view.
     */
    fun navigate(view: JointTripFormView, intent: Intent?)

    fun destroy()
}
