// Stands in for the app's backend on this machine: the HTTP API (POST
// <base>Services/Public.svc/<member>, JSON in and out, see README "Backend"), the drivers' photos and the WebSocket
// that WebSocketService talks to, on a loopback port chosen at start. State lives in Backend.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.IgnoreTrailingSlash
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import kotlinx.coroutines.runBlocking
import java.io.File

/** One API member: reads the call's arguments, does the work, returns the reply (null: empty body). */
typealias Member = suspend Call.() -> Any?

/** Collects an area's members: `"name" { reply }`. */
class Members {
    val map = mutableMapOf<String, Member>()
    operator fun String.invoke(member: Member) {
        map[this] = member
    }
}

fun members(block: Members.() -> Unit): Map<String, Member> = Members().apply(block).map

/** A member refused the call: the HTTP status and the message sent as {success:false, message}. */
class Refused(val status: Int, message: String) : Exception(message)

/** An API call as a member sees it: the JSON object of arguments, the signed-in account, if any, and the app's language. */
class Call(val args: JsonObject, private val caller: Account?, val backend: Backend, val lang: String? = null) {
    fun account(): Account = caller ?: throw Refused(401, "Log in first")
    fun obj(name: String, from: JsonObject? = args): JsonObject? = from?.get(name)?.takeIf { it.isJsonObject }?.asJsonObject
    fun string(name: String, from: JsonObject? = args): String? =
        from?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
    fun long(name: String, from: JsonObject? = args): Long? = string(name, from)?.toDoubleOrNull()?.toLong()
    fun double(name: String, from: JsonObject? = args): Double? = string(name, from)?.toDoubleOrNull()
}

class StandInServer(val backend: Backend = Backend()) {

    /** Every member served, by name; each area adds its own map (see *Members.kt). */
    private val members: Map<String, Member> = startMembers() + loginMembers() + tripMembers() +
        cancelMembers() + chatMembers() + favoriteMembers() + paymentMembers() + searchMembers() +
        jointTripMembers() + orderMembers() + profileMembers() + ticketMembers() + walletMembers() +
        loginExtraMembers() + tripExtraMembers() + mainMembers()
    private val gson = Gson()
    private var engine: ApplicationEngine? = null

    /** Starts on 127.0.0.1 at a free port; returns the base URL, e.g. http://127.0.0.1:40123/. */
    fun start(): String {
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            install(IgnoreTrailingSlash)
            install(WebSockets)
            routing {
                route("/Services/Public.svc") {
                    // Host ping (HostManagerImpl): the host to use, on the first line.
                    get { call.respondText(backend.baseUrl) }
                    post("{member}") {
                        val name = call.parameters["member"].orEmpty()
                        val body = call.receiveText()
                        val (status, reply) = try {
                            val member = members[name] ?: throw Refused(404, "Unknown member $name")
                            val args = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
                            val caller = backend.caller(
                                call.request.queryParameters["phone"], call.request.queryParameters["sig"], call.request.path()
                            )
                            200 to member(Call(args, caller, backend, call.request.queryParameters["lang"]))
                        } catch (e: Refused) {
                            e.status to mapOf("success" to false, "message" to e.message)
                        }
                        call.respondText(reply?.let { gson.toJson(it) } ?: "", ContentType.Application.Json, HttpStatusCode.fromValue(status))
                    }
                }
                // A trip's driver's photo (Trip.driverPhoto, the joint trips' driver): one plain picture stands for every driver's.
                get("/photos/{name}.png") {
                    if (backend.trips.values.none { it.driverName == call.parameters["name"] } && call.parameters["name"] != JOINT_TRIP_DRIVER) call.respondText("No such driver", status = HttpStatusCode.NotFound)
                    else call.respondBytes(File("stubs/server/driver-photo.png").readBytes(), ContentType.Image.PNG)
                }
                webSocket("/ws") { backend.sockets.serve(this, call.request.headers["CS-Token"], call.request.headers["CS-Phone"]) }
            }
        }.start(wait = false)
        val port = runBlocking { server.resolvedConnectors().first().port }
        backend.baseUrl = "http://127.0.0.1:$port/"
        backend.socketUrl = "ws://127.0.0.1:$port/ws"
        engine = server
        backend.sip.start()
        return backend.baseUrl
    }

    /** Moves the trip on to its next state and pushes it to the rider (see TripStates.kt). */
    fun stepTrip(id: Long): Trip = runBlocking { backend.stepTrip(id) }

    fun stop() {
        engine?.stop(100, 1000)
        backend.sip.stop()
        engine = null
    }
}
