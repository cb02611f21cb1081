/*
 * Tracks which trip ids have an active call, using a string set kept in app preferences, and
 * fetches the call contacts for a trip from the server. The preference methods read the set,
 * change a copy and write it back, so ids are stored as their decimal strings.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi as ServerApi
import com.priravik.priravik.exceptions.DataNotAvailable
import com.priravik.priravik.struct.status.CallContactResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import preferences.AppPreferences

internal class TripContactsInteractorImpl(
    private val serverApi: ServerApi,
    private val prefs: AppPreferences
) : CacheHolder(), TripCallService {

    override fun endCall(tripId: Long?) {
        val activeCalls = prefs.activeCallIds
            .toMutableSet()
        // The id is added only if it is absent, so repeated calls leave a single entry. A null id
        // is stored as the string "null".
        if (activeCalls.none { it == tripId.toString() }) {
            activeCalls.add(tripId.toString())
        }
        prefs.activeCallIds = activeCalls
    }

    override fun hasActiveCall(tripId: Long?): Boolean = prefs.activeCallIds.contains(tripId.toString())

    override fun resetContacts(tripId: Long?) {
        // Removing an id that is not in the set writes the set back unchanged.
        prefs.activeCallIds = prefs.activeCallIds - tripId.toString()
    }

    @Throws(DataNotAvailable::class)
    override suspend fun getCallContacts(
        tripId: Long?,
        isVoipConnected: Boolean,
        place: String
    ): List<CallContactResponse> {
        return withContext(Dispatchers.IO) {
            // With no trip id, this returns an empty list and makes no request.
            if (tripId == null) return@withContext emptyList()

            val response = serverApi.getCallTypes(tripId, isVoipConnected, place)

            // A missing response, or a success flag that is not true, throws DataNotAvailable with
            // the server message, which may be null. A successful response without contacts gives
            // an empty list.
            if (response?.success == true) {
                return@withContext response.contacts.orEmpty()
            } else {
                throw DataNotAvailable(response?.message)
            }
        }
    }
}
