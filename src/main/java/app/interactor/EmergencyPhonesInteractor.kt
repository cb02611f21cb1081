/*
 * Contract for the emergency contacts screen: loading it, and editing, deleting or adding a
 * contact, each answering with a success response. Delete accepts a null contact.
 */
package app.interactor

import com.priravik.priravik.struct.EmergencyPhone
import com.priravik.priravik.struct.EmergencyScreen
import com.priravik.priravik.struct.SuccessMessageResponse

interface EmergencyPhonesInteractor {
    suspend fun getEmergencyScreen(): EmergencyScreen
    suspend fun edit(emergencyPhone: EmergencyPhone): SuccessMessageResponse
    suspend fun delete(emergencyPhone: EmergencyPhone?): SuccessMessageResponse
    suspend fun add(name: String, phone: String): SuccessMessageResponse
}
