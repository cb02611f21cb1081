/*
 * Forwards emergency-contact operations to the server API and replaces a null server result with a
 * default SuccessMessageResponse.
 */
package app.interactor

import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.EmergencyPhone
import com.priravik.priravik.struct.EmergencyScreen
import com.priravik.priravik.struct.SuccessMessageResponse

class EmergencyPhonesInteractorImpl(private val serverApi: PriravikApi) :
    CacheHolder(), EmergencyPhonesInteractor {

    /**
     * Returns the server result as is, with no null fallback, unlike the other methods.
     */
    override suspend fun getEmergencyScreen() = serverApi.getEmergencyScreen()

    override suspend fun edit(emergencyPhone: EmergencyPhone): SuccessMessageResponse {
        return serverApi.saveEmergencyPhone(emergencyPhone) ?: SuccessMessageResponse()
    }

    override suspend fun delete(emergencyPhone: EmergencyPhone?): SuccessMessageResponse {
        // A null phone or a null id returns the default response without any server call.
        // Otherwise the id is sent through deleteBankCard.
        return serverApi.deleteBankCard(emergencyPhone?.id ?: return SuccessMessageResponse())
            ?: SuccessMessageResponse()
    }

    override suspend fun add(name: String, phone: String): SuccessMessageResponse {
        return serverApi.submitContact(name, phone) ?: SuccessMessageResponse()
    }
}
