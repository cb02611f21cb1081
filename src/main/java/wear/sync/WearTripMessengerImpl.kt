package wear.sync

import android.content.Context
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.priravik.feature.wear.models.WearAction
import com.priravik.feature.wear.models.WearActionType
import com.priravik.feature.wear.models.WearTrip
import java.util.concurrent.ConcurrentHashMap

/**
 * The watch link over the Wearable API: the trips go out as one data item ("/trips", JSON); the
 * watch's actions come in as messages on "/action" ({"type": …, "data": trip}). Without Play
 * services the calls fail quietly.
 */
class WearTripMessengerImpl(context: Context) : WearTripMessenger {

    private val context = context.applicationContext
    private val gson = Gson()
    private val listeners = ConcurrentHashMap<WearMessageReceiver, MessageClient.OnMessageReceivedListener>()

    override fun sendTrips(trips: List<WearTrip>) {
        runCatching {
            val request = PutDataRequest.create(TRIPS_PATH).setData(gson.toJson(trips).toByteArray()).setUrgent()
            Wearable.getDataClient(context).putDataItem(request)
        }.onFailure { it.printStackTrace() }
    }

    // The trips are asked for locally: each receiver gets a RequestTrips action.
    override suspend fun requestTrips() {
        listeners.keys.forEach { it.onAction(WearAction(WearActionType.RequestTrips(), null)) }
    }

    override suspend fun registerReceiver(messageReceiver: WearMessageReceiver) {
        val listener = MessageClient.OnMessageReceivedListener { event ->
            if (event.path == ACTION_PATH) parseAction(event.data)?.let { messageReceiver.onAction(it) }
        }
        if (listeners.putIfAbsent(messageReceiver, listener) == null) {
            runCatching { Wearable.getMessageClient(context).addListener(listener) }.onFailure { it.printStackTrace() }
        }
    }

    override suspend fun unregisterReceiver(messageReceiver: WearMessageReceiver) {
        listeners.remove(messageReceiver)?.let { listener ->
            runCatching { Wearable.getMessageClient(context).removeListener(listener) }.onFailure { it.printStackTrace() }
        }
    }

    /** The action in a message from the watch, or null when it is not one. */
    fun parseAction(data: ByteArray?): WearAction<WearTrip>? = runCatching {
        val json = gson.fromJson(String(data ?: return null), JsonObject::class.java)
        val type = WearActionType.of(json.get("type")?.asString) ?: return null
        WearAction(type, json.get("data")?.let { gson.fromJson(it, WearTrip::class.java) })
    }.getOrNull()

    companion object {
        const val TRIPS_PATH = "/trips"
        const val ACTION_PATH = "/action"
    }
}
