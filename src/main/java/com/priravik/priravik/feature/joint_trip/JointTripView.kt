package com.priravik.priravik.feature.joint_trip

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.JointTripPoint
import com.priravik.priravik.struct.KeyValue

/**
 * Contract between joint-trip screens and the object that supplies their data and actions.
 */
interface JointTripView {

    fun getTitle(): String?

    fun getTitleText(): CharSequence?

    fun getSubtitle(): CharSequence?

    fun getDescription(): CharSequence?

    fun getHint(): CharSequence?

    fun getSummary(): CharSequence?

    fun isSubmitEnabled(): Boolean

    fun getTripId(): Long?

    fun getOrderId(): String?

    fun getPointStart(): String?

    fun getPointEnd(): String?

    fun getQrCode(): Bitmap?

    fun startTripUpdates(all: Boolean = false)

    /**
     * Context may be null here and in showOption, so implementations must handle a missing
     * context.
     */
    fun shareTrip(context: Context?)

    fun showOption(context: Context?, option: KeyValue)

    fun handleIntent(data: Intent?)

    fun getPickupRoute(): List<Location>

    fun getRoute(): List<Location>

    fun getPoints(): List<JointTripPoint>

    fun getTripInfo(): JointTripInfo?

    fun setSeatsCount(seats: Int)

    fun getSeatsCount(): Int

    fun getPassengerCount(): Int

    fun clearForm()

    fun isOwner(): Boolean

    fun isSharingEnabled(): Boolean

    fun isEnabled(): Boolean

    fun isEmpty(): Boolean

    fun isLoading(): Boolean

    fun showDialog(title: String, message: String)

    fun showCallDialog(title: String?, message: String?, number: String?)

    fun hideSharing()

    fun getSeats(): Int

    fun isCancelable(): Boolean

    fun refreshData()

    fun openMap()

    fun isReadOnly(): Boolean

    /**
     * Receives the form view to drive, together with the intent data to act on.
     */
    fun navigate(view: JointTripFormView, data: Intent?)

    /**
     * Called when the owning screen goes away.
     */
    fun destroy()
}
