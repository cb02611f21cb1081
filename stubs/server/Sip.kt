// Stands in for the backend's SIP side: the registrar the rider's SIP account (handed out over the WebSocket,
// sip/set) registers with, and the other party of a call to the rider, on a loopback TCP port of its own. The app's
// PJSIP stand-in speaks one line a message: REGISTER <user> <password> <agent> (200 or 403 back); INVITE <call> <from>
// goes to the app; 200 <call> answers (ACK back), INFO <call> <digits>, 486/603 <call> refuses, BYE <call> ends.
package server

import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/** A call to the rider: ringing, answered, then ended (by whom: "rider", "caller") or refused with the rider's code. */
class SipCall(val id: String, val phone: String, val from: String) {
    @Volatile var state = "ringing"
    @Volatile var endedBy: String? = null
    @Volatile var refusal: Int? = null
    /** The DTMF digits the rider sent. */
    val digits = StringBuffer()
}

class Sip(private val backend: Backend) {
    private var socket: ServerSocket? = null
    /** The accounts handed out: user to phone and password. */
    private val accounts = ConcurrentHashMap<String, Pair<String, String>>()
    /** The registered connections by phone. */
    private val registered = ConcurrentHashMap<String, PrintWriter>()
    /** The user agent each phone registered with. */
    val agents = ConcurrentHashMap<String, String>()
    val calls = ConcurrentHashMap<String, SipCall>()

    fun start() {
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        socket = server
        thread(isDaemon = true, name = "sip-registrar") {
            while (!server.isClosed) {
                val client = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { serve(client) }
            }
        }
    }

    fun stop() {
        socket?.close()
        socket = null
    }

    /** Hands the rider a new SIP account over the WebSocket (sip/set); false when the rider's app is not connected. */
    suspend fun sendSettings(phone: String): Boolean {
        val user = "rider$phone"
        val password = backend.newCode(8)
        accounts[user] = phone to password
        val port = socket?.localPort ?: throw IllegalStateException("the registrar is not started")
        return backend.sockets.send(phone, "sip", "set", mapOf("server" to "127.0.0.1", "username" to user, "password" to password, "port" to port))
    }

    fun isRegistered(phone: String): Boolean = registered.containsKey(phone)

    /** Calls the rider's registered account from [from]; it rings until the app answers or refuses it. */
    fun call(phone: String, from: String): SipCall {
        val out = registered[phone] ?: throw IllegalStateException("$phone has no registered SIP account")
        val call = SipCall(backend.newToken(), phone, from)
        calls[call.id] = call
        out.println("INVITE ${call.id} $from")
        return call
    }

    /** The caller hangs up. */
    fun hangUp(call: SipCall) {
        if (call.state == "ended") return
        call.state = "ended"
        call.endedBy = "caller"
        registered[call.phone]?.println("BYE ${call.id}")
    }

    private fun serve(client: Socket) {
        val out = PrintWriter(client.getOutputStream(), true)
        var phone: String? = null
        runCatching {
            client.getInputStream().bufferedReader().forEachLine { line ->
                val parts = line.split(' ')
                val call = calls[parts.getOrElse(1) { "" }]?.takeIf { it.phone == phone && it.state != "ended" }
                when (parts[0]) {
                    "REGISTER" -> {
                        val account = accounts[parts[1]]
                        if (account != null && account.second == parts.getOrNull(2)) {
                            phone = account.first
                            registered[account.first] = out
                            parts.getOrNull(3)?.let { agents[account.first] = it }
                            out.println("200 OK")
                        } else out.println("403 Forbidden")
                    }
                    "200" -> call?.takeIf { it.state == "ringing" }?.let {
                        it.state = "answered"
                        out.println("ACK ${it.id}")
                    }
                    "INFO" -> call?.takeIf { it.state == "answered" }?.digits?.append(parts[2])
                    "BYE" -> call?.apply { state = "ended"; endedBy = "rider" }
                    "486", "487", "603" -> call?.takeIf { it.state == "ringing" }?.apply { state = "ended"; refusal = parts[0].toIntOrNull() }
                }
            }
        }
        phone?.let { registered.remove(it, out) }
        client.close()
    }
}
