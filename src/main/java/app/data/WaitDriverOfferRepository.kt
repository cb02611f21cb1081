/*
 * Looks up the wait-for-driver offer of a given type.
 */
package app.data

import com.priravik.priravik.struct.WaitDriverOffer

interface WaitDriverOfferRepository {
    suspend fun getWaitDriverOffer(type: WaitDriverOffer.Type): WaitDriverOffer?
}
