package com.priravik.priravik.struct

import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.util.UUID

/**
 * A WebSocket frame: {"type", "action", "guid", "payload"}. Frames the app sends carry data as
 * the payload; a received frame keeps its payload as JSON text until payloadAs reads it.
 */
class SocketContract(
    val type: String? = null,
    val action: String? = null,
    override val guid: String? = null,
    @SerializedName("payload") val data: Any? = null
) : SocketMessage {

    /** The received payload as JSON text (null when the frame had none). */
    @Transient
    var payload: String? = null
        private set

    /** What the app sends back to acknowledge a received frame: the same frame, no payload. */
    val envelope: SocketContract get() = SocketContract(type, action, guid)

    /** The payload read as T, or null when there is none or it does not fit. */
    inline fun <reified T> payloadAs(): T? =
        payload?.let { runCatching { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }.getOrNull() }

    companion object {
        @PublishedApi
        internal val gson = Gson()

        /** A frame from its text, or null when the text is not a frame. */
        fun parse(text: String): SocketContract? = runCatching {
            val json = JsonParser.parseString(text).asJsonObject
            fun string(name: String) = json.get(name)?.takeIf { !it.isJsonNull }?.asString
            val body: JsonElement? = json.get("payload")?.takeIf { !it.isJsonNull }
            SocketContract(string("type"), string("action"), string("guid"), body).also {
                it.payload = body?.toString()
            }
        }.getOrNull()

        fun toJson(value: Any?): String = gson.toJson(value)

        /** A frame to send, with a new guid. */
        fun create(type: String, action: String, data: Any?) =
            SocketContract(type, action, UUID.randomUUID().toString(), data)

        /** The ping: tells the server the last trip the app knows, so it sends what changed since. */
        fun fromLastTripId(lastTripId: Long?) = create("ping", "set", mapOf("lastTripId" to lastTripId))

        /** The user's position, sent while a trip is active. */
        fun fromLocation(location: Location) = create(
            "location", "set", mapOf(
                "lat" to location.latitude,
                "lon" to location.longitude,
                "accuracy" to location.accuracy,
                "bearing" to location.bearing,
                "speed" to location.speed,
                "time" to location.time
            )
        )
    }
}
