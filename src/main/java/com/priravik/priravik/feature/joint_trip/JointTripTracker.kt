/*
 * Lists the analytics hooks for joint-trip screens, which JointTripAnalytics implements. Most take
 * the possibly null trip info, and the cancel and reservation steps also take the user's passenger
 * count.
 */
package com.priravik.priravik.feature.joint_trip

import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.status.CallContactResponse

interface JointTripTracker {

    fun trackCallContact(response: CallContactResponse?)
    fun trackReservationOpen(info: JointTripInfo?)
    fun trackOpen(info: JointTripInfo?)
    fun trackProceedClick(info: JointTripInfo?)
    fun trackCancelReservationClick(info: JointTripInfo?)
    fun trackCancelDialogBack(info: JointTripInfo?)
    /**
     * The only hook that carries no trip data.
     */
    fun trackCallClick()
    fun trackCancelClick(info: JointTripInfo?, passengerCount: Int)
    fun trackCancelOkClick(info: JointTripInfo?, passengerCount: Int)
    fun trackCancelApproved(info: JointTripInfo?, passengerCount: Int)
    fun trackReservationOkClick(info: JointTripInfo?, passengerCount: Int)
    fun trackReservationGd(info: JointTripInfo?, passengerCount: Int)
}
