package app.interactor

import com.priravik.priravik.exceptions.DataNotAvailable
import com.priravik.priravik.struct.status.CallContactResponse

interface TripCallService {
    fun endCall(tripId: Long?)
    fun hasActiveCall(tripId: Long?): Boolean
    @Throws(DataNotAvailable::class)
    suspend fun getCallContacts(tripId: Long?, isVoipConnected: Boolean, place: String): List<CallContactResponse>
}
