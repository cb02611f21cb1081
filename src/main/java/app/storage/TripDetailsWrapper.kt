/*
 * Stores a TrackOrder as its order id text plus Gson JSON, and restores it from that JSON.
 */
package app.storage

import com.google.gson.Gson
import com.priravik.priravik.struct.TrackOrder
import network.ApiCall

data class TripDetailsWrapper(
      val orderId: String = "",
      val tripDetailsJson:String? = null
){

    companion object{

        fun wrapTrackOrder(trackOrder:TrackOrder?): TripDetailsWrapper = runCatching {

            // Never returns null: a null order or a serialization error gives a wrapper with
            // orderId "" and no JSON, which unwrapTrackOrder maps back to null.
            trackOrder?.let {
                TripDetailsWrapper(
                    orderId = it.orderId?.toString()  ?: "",
                    tripDetailsJson = Gson().toJson(it)
                )
            }?:TripDetailsWrapper()

        }.getOrDefault(TripDetailsWrapper())


        fun unwrapTrackOrder(wrapper: TripDetailsWrapper?,gson: Gson? = null): TrackOrder? {
            val input = wrapper?.tripDetailsJson

            if(input==null || input.isEmpty())
            {
                return null
            }

            return runCatching {
                (gson?: Gson()).fromJson<TrackOrder>(input,object :ApiCall<TrackOrder>(){}.type )
            }.getOrNull()
        }


    }
}
