/*
 * Wraps a bound TripActivity as a one-argument function. Each Status passed in goes to that
 * activity's updateStatusAndDriverPhoto, the method named in the reference metadata.
 */
package com.priravik.priravik.feature.trip

import com.priravik.priravik.struct.status.Status
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StatusUpdateReference(activity: TripActivity) : FunctionReferenceImpl(1, activity, TripActivity::class.java, "updateStatusAndDriverPhoto", "updateStatusAndDriverPhoto(Lcom/priravik/priravik/struct/status/Status;)V", 0), (Status) -> Unit {
    override fun invoke(p1: Status) {
        handleStatus(p1)
    }

    fun handleStatus(p1: Status) {
        return (receiver as TripActivity).updateStatusAndDriverPhoto(p1)
    }
}
