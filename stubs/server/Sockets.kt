// Stands in for the backend's live channel, the WebSocket at /ws that WebSocketService opens with
// hello's socketToolkit: a connection per rider (CS-Token and CS-Phone must match a hello), the
// trip list on the app's first frame, pushes ({type, action, guid, payload}), the app's acks and
// location frames.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.util.concurrent.ConcurrentHashMap

class Sockets(private val backend: Backend) {
    private val owners = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, DefaultWebSocketServerSession>()
    private val gson = Gson()

    /** Pushes not yet acknowledged: guid to phone. */
    val unacked = ConcurrentHashMap<String, String>()

    /** The last location each rider's app sent. */
    val locations = ConcurrentHashMap<String, JsonObject>()

    /** A token for the phone's connection (hello hands it out). */
    fun newToken(phone: String): String = backend.newToken().also { owners[it] = phone }

    fun isConnected(phone: String): Boolean = sessions.containsKey(phone)

    suspend fun serve(session: DefaultWebSocketServerSession, token: String?, phone: String?) {
        val owner = owners[token.orEmpty()]
        if (owner == null || owner != Backend.digits(phone)) {
            session.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Unknown session"))
            return
        }
        sessions[owner] = session
        try {
            for (frame in session.incoming) {
                if (frame is Frame.Text) receive(owner, frame.readText())
            }
        } finally {
            sessions.remove(owner, session)
        }
    }

    private suspend fun receive(phone: String, text: String) {
        val message = JsonParser.parseString(text).asJsonObject
        val payload = message.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject
        when {
            // An ack (the envelope of a push) or the answer to a ping.
            payload == null -> message.get("guid")?.takeIf { it.isJsonPrimitive }?.let { unacked.remove(it.asString) }
            message.get("type")?.asString == "ping" ->
                send(phone, "status_all_v1", null, mapOf("success" to true, "statuses" to backend.tripsOf(phone), "jointTrips" to backend.jointTripsOf(phone)))
            message.get("type")?.asString == "location" -> locations[phone] = payload
        }
    }

    /** Sends a push to the rider's open connection; false when there is none. */
    suspend fun send(phone: String, type: String, action: String?, payload: Any?): Boolean {
        val session = sessions[phone] ?: return false
        val guid = backend.newToken()
        unacked[guid] = phone
        session.send(Frame.Text(gson.toJson(mapOf("type" to type, "action" to action, "guid" to guid, "payload" to payload))))
        return true
    }

    /** The rider's trips as they are now ("status"/"set"). */
    suspend fun pushTrips(phone: String) = send(phone, "status", "set", backend.tripsOf(phone))
}
