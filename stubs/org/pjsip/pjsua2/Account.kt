// Stand-in for PJSIP's pjsua2 library (org.pjsip.pjsua2, native, not served by any registry): a SIP account, its
// configuration and callbacks. The account speaks a plain line protocol with the registrar over TCP instead of SIP
// over UDP (REGISTER <user> <password> <user agent> / 200 or 403; INVITE <call> <from> comes in; see Call.kt).
@file:Suppress("ClassName")

package org.pjsip.pjsua2

import java.io.PrintWriter
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class AuthCredInfo(val scheme: String, val realm: String, val username: String, val dataType: Int, val data: String)

class AccountRegConfig {
    /** sip:<host>:<port> */
    var registrarUri: String = ""
}

class AccountSipConfig {
    val authCreds = mutableListOf<AuthCredInfo>()
}

class AccountConfig {
    var idUri: String = ""
    val regConfig = AccountRegConfig()
    val sipConfig = AccountSipConfig()
}

class OnRegStateParam(val code: Int, val reason: String)

class OnIncomingCallParam(val callId: Int)

open class Account {
    private var config: AccountConfig? = null
    @Volatile private var connection: Socket? = null
    @Volatile private var out: PrintWriter? = null
    @Volatile var isRegistered = false
        private set

    /** The calls of this account by id: the server's call and the app's Call once it takes it. */
    internal val remoteIds = ConcurrentHashMap<Int, String>()
    internal val remoteUris = ConcurrentHashMap<Int, String>()
    internal val calls = ConcurrentHashMap<Int, Call>()

    fun create(config: AccountConfig) {
        check(Endpoint.instance != null) { "the library is not running" }
        this.config = config
        live.add(this)
    }

    /** Registers with the registrar (a new connection) or unregisters (the connection ends); the outcome comes to onRegState. */
    fun setRegistration(renew: Boolean) {
        val config = config ?: throw IllegalStateException("the account is not created")
        close()
        if (!renew) {
            onRegState(OnRegStateParam(200, "Unregistered"))
            return
        }
        val (host, port) = config.regConfig.registrarUri.removePrefix("sip:").split(':').let { it[0] to it[1].toInt() }
        val cred = config.sipConfig.authCreds.first()
        thread(isDaemon = true, name = "pjsua2-account") {
            val socket = try {
                Socket(host, port)
            } catch (e: Exception) {
                onRegState(OnRegStateParam(408, "Request Timeout"))
                return@thread
            }
            val writer = PrintWriter(socket.getOutputStream(), true)
            connection = socket
            out = writer
            runCatching {
                val reader = socket.getInputStream().bufferedReader()
                writer.println("REGISTER ${cred.username} ${cred.data} ${Endpoint.instance?.libConfig?.uaConfig?.userAgent}")
                val reply = reader.readLine().orEmpty().split(' ')
                isRegistered = reply[0] == "200"
                onRegState(OnRegStateParam(reply[0].toIntOrNull() ?: 500, reply.getOrElse(1) { "" }))
                if (isRegistered) reader.forEachLine(::receive)
            }
            if (connection === socket) {
                isRegistered = false
                calls.values.forEach { it.ended(408) }
            }
        }
    }

    private fun receive(line: String) {
        val parts = line.split(' ')
        when (parts[0]) {
            "INVITE" -> {
                val id = ids.incrementAndGet()
                remoteIds[id] = parts[1]
                remoteUris[id] = parts.getOrElse(2) { "" }
                onIncomingCall(OnIncomingCallParam(id))
            }
            else -> calls.values.firstOrNull { remoteIds[it.id] == parts[1] }?.receive(parts[0])
        }
    }

    /** Sends on the account's own thread, as the library does its network work off the caller's thread. */
    internal fun send(line: String) {
        val writer = out ?: throw IllegalStateException("the account is not registered")
        sender.execute { writer.println(line) }
    }

    private fun close() {
        isRegistered = false
        connection?.let { runCatching { it.close() } }
        connection = null
        out = null
    }

    open fun onRegState(prm: OnRegStateParam) {}

    open fun onIncomingCall(prm: OnIncomingCallParam) {}

    fun delete() {
        calls.values.toList().forEach { runCatching { it.hangup(CallOpParam()) } }
        close()
        live.remove(this)
    }

    companion object {
        internal val live = CopyOnWriteArrayList<Account>()
        private val ids = AtomicInteger()
        private val sender = Executors.newSingleThreadExecutor { Thread(it, "pjsua2-send").apply { isDaemon = true } }
    }
}
