/*
 * Decides whether a trip qualifies for a wait-for-driver offer and exposes that offer, per trip
 * and type, as a flow.
 */
package app.interactor

import com.priravik.priravik.struct.WaitDriverOffer
import kotlinx.coroutines.flow.Flow

interface WaitDriverOffersInteractor {

    suspend fun hasOffer(tripId: Long, type: WaitDriverOffer.Type): Boolean

    suspend fun isValidForOffer(tripId: Long?): Boolean
    fun getOffer(tripId: Long, type: WaitDriverOffer.Type): Flow<WaitDriverOffer?>
}
