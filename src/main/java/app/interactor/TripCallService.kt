package app.interactor

import com.priravik.priravik.exceptions.DataNotAvailable
import com.priravik.priravik.struct.status.CallContactResponse

interface TripCallService {
    fun endCall(tripId: Long?)
    fun hasActiveCall(tripId: Long?): Boolean
    /** Forgets the trip's call (endCall recorded it), so its contacts are offered again. */
    fun resetContacts(tripId: Long?)
    @Throws(DataNotAvailable::class)
    suspend fun getCallContacts(tripId: Long?, isVoipConnected: Boolean, place: String): List<CallContactResponse>
}
