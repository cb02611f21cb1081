/*
 * Keeps one OkHttp WebSocket to the server, routes incoming JSON messages to the trip, auction,
 * VoIP and UI interactors, and sends location updates and pings back. connect builds the socket
 * with token and phone headers and a fresh SocketListener. The listener field holds whichever
 * listener is current, and only that one may change shared state; closeConnection detaches it
 * first. A failure clears the socket, stops location updates and schedules a new connect through
 * the coroutine scope; retryCount limits those attempts and is reset on open. Location updates run
 * only while the server reports non-empty trip lists and location permission is granted.
 */
package com.priravik.priravik.api

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import debug.DebugManagerWrapper
import com.priravik.priravik.feature.voip.VoIpInteractor
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.PushMessageParser
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.SocketContract
import com.priravik.priravik.struct.SocketToolkit
import com.priravik.priravik.struct.TripsResponse
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import location.LocationCallback
import location.LocationCenter
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import app.model.MenuState
import com.priravik.priravik.struct.status.ServicesDialog as ServiceDialog
import app.model.SipConfig
import app.interactor.AuctionInteractor
import app.interactor.TripsInteractor
import app.interactor.WebSocketInteractor
import app.extensions.BooleanUtils
import com.priravik.priravik.struct.LoginResponse as AuthResult
import app.analytics.SocketAnalytics

class WebSocketService(
        private val context: Context,
        private val webSocketClient: OkHttpClient,
        private val debugManagerWrapper: DebugManagerWrapper,
        private val webSocketInteractor: WebSocketInteractor,
        private val tripsInteractor: TripsInteractor,
        private val auctionInteractor: AuctionInteractor,
        private val locationCenter: LocationCenter,
        private val voIpInteractor: VoIpInteractor,
        private val remoteConfigManager: RemoteConfigManager,
        private val chuckInterceptorWrapper: ToggleLoggingInterceptor,
        private val analytics: SocketAnalytics
) {

    /**
     * Non-null from the moment connect creates the socket until failure or closeConnection, even
     * before it opens, so connect treats it as "already connecting" and refuses a second socket.
     */
    @Volatile
    private var socket: WebSocket? = null

    /** The listener of the socket in use; a socket given up by closeConnection no longer changes anything. */
    @Volatile
    private var listener: SocketListener? = null

    /**
     * Stored by connect so the reconnect launched from onFailure can send the same phone header
     * again.
     */
    private var phone: String? = null
    /**
     * Counts connect attempts since the last successful open. Example: it goes 0→1, then 1→2 and
     * 2→3 across two failures; at the third failure the reconnect finds 3 > 2 and stops, unless
     * ignoreRetryLimit is true.
     */
    private var retryCount = 0
    /**
     * Set only in onOpen, so it stays false while a created socket is still handshaking.
     */
    private var connected = false

    /**
     * SupervisorJob keeps one failed child from cancelling the others. The handler only prints
     * uncaught errors, such as those thrown in the status_all_v1 branch, which has no runCatching.
     */
    private val scope = CoroutineScope(
            SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
                throwable.printStackTrace()
            }
    )

    /**
     * Holds at most one pending reconnect, because onFailure cancels the previous job before
     * launching a new one.
     */
    private var reconnectJob: Job? = null

    /**
     * Returns true only when both the socket and message are non-null and send does not throw. A
     * thrown error is printed and reported as false, and the logging interceptor sees only
     * messages that reached send.
     */
    private fun sendText(message: String?): Boolean {
        val ok = socket != null && message != null
        if (ok) {
            try {
                socket?.send(message.orEmpty())
                chuckInterceptorWrapper.loggingInterceptor.onSend(message.orEmpty())
                return true
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Called for every parsed incoming message. It writes the message's envelope back to the
     * server, but only when its payload is non-empty, and it does so before the message is
     * handled.
     */
    private fun SocketContract.sendIfPayload() {
        if (this.payload.isNullOrEmpty()) {
            return
        }
        sendText(SocketContract.toJson(this.envelope))
    }

    /**
     * Checks the coarse location permission through the package manager. Without it, nothing
     * subscribes and no location is sent, with no error.
     */
    private fun startLocationUpdates() {
        val permissionFine = context.packageManager
                .checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.packageName)
        if (permissionFine == PackageManager.PERMISSION_GRANTED) {
            locationCenter.subscribe(locationListener)
            locationCenter.startUpdates()
        }
    }

    private fun stopLocationUpdates() {
        locationCenter.unsubscribe(locationListener)
    }

    /**
     * Sent right after open. It carries the id of the last stored trip and is skipped when no
     * socket exists.
     */
    private fun sendPing() {
        if (socket != null) {
            SocketContract.fromLastTripId(tripsInteractor.getLastTrip()).sendTo()
        }
    }

    /**
     * Null fixes from LocationCenter are dropped instead of sent.
     */
    private fun sendLocation(location: Location?) {
        location ?: return

        SocketContract.fromLocation(location).sendTo()
    }

    private val locationListener = object : LocationCallback() {
        override fun onLocationUpdated(location: Location?) {
            sendLocation(location)
        }
    }

    /**
     * One instance per socket. Each callback that changes state first compares itself with the
     * listener field, so late events from a socket that was replaced or closed are ignored.
     */
    private inner class SocketListener : WebSocketListener() {
        /**
         * Only logs and reports; state was already reset in onClosing or closeConnection.
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Logger.tag("WebSocketService").debug("ws closed [code = $code reason = $reason]")
            analytics.onDisconnected(code, reason)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Logger.tag("WebSocketService").debug("ws closing [code = $code reason = $reason]")
            // A server-initiated close of the current socket tears down local state and answers
            // with code 1000. closeConnection nulls listener, so later callbacks from this socket
            // do nothing.
            if (this === listener) closeConnection()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.tag("WebSocketService").debug("ws failure. Exception message: %s", t.message ?: "")
            chuckInterceptorWrapper.loggingInterceptor.onFailure(t)
            analytics.onDisconnectedWithError(t)
            // Logging and analytics above run even for a stale socket; only the current one
            // triggers the reset and the reconnect.
            if (this !== listener) return

            socket = null
            connected = false
            webSocketInteractor.setConnection(null, false)
            stopLocationUpdates()

            reconnectJob?.cancel()
            reconnectJob = scope.launch {
                // The remote value is read as milliseconds. Example: "1500" waits 1.5 s, while a
                // missing or non-numeric value becomes 0 and reconnects at once.
                val delay = runCatching {
                    remoteConfigManager.getCachedString("webSocketErrorReconnectDelayMs")?.toLong()
                            ?: 0L
                }.getOrDefault(0L)

                if (delay > 0L) {
                    Logger.tag("WebSocketService")
                            .debug("delaying reconnection by: %d milliseconds", delay)
                    delay(delay)
                }
                // Passes a null toolkit, so the URL and token come from connectionParams stored by
                // the last connect. ignoreRetryLimit is false, so the retryCount limit applies.
                connect(connectionParams, null, phone.orEmpty(), false)
            }
        }

        /**
         * Called when a text message is received from the server.
         * Messages that cannot be parsed or handled are reported to analytics as null.
         * @param webSocket WebSocket that received the message
         * @param text Message text
         */
        override fun onMessage(webSocket: WebSocket, text: String) {
            // Each parsed message is reported to analytics. If its branch yields null, a second
            // null report follows at the end. Text that fails to parse is reported only as null.
            chuckInterceptorWrapper.loggingInterceptor.onMessage(text)
            val contract = SocketContract.parse(text)
            if (contract != null) {
                analytics.onMessage(contract)
                contract.sendIfPayload()
                Logger.tag("WebSocketService")
                        .debug("ws <- ${contract.type} ${contract.action} --- $text")
                // null means the payload was missing and the message is reported as unhandled
                val handled: Any? = when (contract.type ?: return) {
                    "dialog" -> {
                        contract.payloadAs<PushMessage>()
                                ?.let {
                                    webSocketInteractor.receiveUniversalDialog(
                                            PushMessageParser.parse(
                                                    it,
                                                    PushMessage.Type.Dialogue
                                            )
                                    )
                                }
                    }

                    "sip" -> {
                        when (contract.action) {
                            "set" -> contract.payloadAs<SipConfig>()
                                    ?.let {
                                        voIpInteractor.connect(
                                                it.server,
                                                it.username,
                                                it.password,
                                                it.port
                                        )
                                    }
                            "remove" -> voIpInteractor.disconnect()
                            else -> Unit
                        }
                    }
                    /**
                     * Received status modification. Replacing a list of trips
                     */
                    "status" -> {
                        when (contract.action) {
                            "set" -> {
                                // The list is saved from the scope, off the socket thread.
                                // runCatching swallows failures from saving or from the location
                                // calls.
                                contract.payloadAs<List<Status>>()
                                        ?.let {
                                            scope.launch {
                                                runCatching {
                                                    if (it.isNotEmpty()) startLocationUpdates() else stopLocationUpdates()
                                                    tripsInteractor.saveTrips(it, true)
                                                }
                                            }
                                        }
                            }
                            "delete_one" -> {
                                // Empty or missing ids yield null and are reported as unhandled.
                                // An id that still fails toLong after normalize is swallowed by
                                // runCatching.
                                contract.payloadAs<KeyValue>()
                                        ?.takeIf { keyValue -> keyValue.id.isNullOrEmpty().not() }
                                        ?.let { keyValue ->
                                            scope.launch {
                                                runCatching {
                                                    val id = BooleanUtils.normalize(keyValue.id).toLong()
                                                    tripsInteractor.deleteTrip(id)
                                                }
                                            }
                                        }
                            }
                            else -> Unit
                        }
                    }
                    /**
                     * Received a changed shared intercity order. Saving it as a list of trips
                     */
                    "SharedIntercityOrder_Changed" -> {
                        contract.payloadAs<ShortJointTrip>()
                                ?.let { trips ->
                                    scope.launch {
                                        runCatching {
                                            // The single trip is wrapped in a one-element list, so
                                            // isNotEmpty is always true here and location updates
                                            // always start.
                                            listOf(trips).also {
                                                if (it.isNotEmpty()) startLocationUpdates() else stopLocationUpdates()
                                                tripsInteractor.saveTrips(it, true)
                                            }
                                        }
                                    }
                                }
                    }
                    /**
                     * Received status modification. Replacing a list of trips
                     */
                    "status_all_v1" -> {
                        // Pending changes are synced before the trips list is saved. An exception
                        // here reaches the scope's handler instead of being caught.
                        contract.payloadAs<TripsResponse>()
                                ?.let {
                                    scope.launch {
                                        if (it.trips.isNotEmpty()) startLocationUpdates() else stopLocationUpdates()
                                        tripsInteractor.syncChanges(it.changes)
                                        tripsInteractor.saveTrips(it.trips, true)
                                    }
                                }
                    }

                    "menu_state" -> {
                        // The payload is passed on even when payloadAs returns null, so this
                        // branch's result depends on what sendMessage returns.
                        webSocketInteractor.sendMessage(contract.payloadAs<MenuState>())
                    }

                    "offer" -> {
                        when (contract.action) {
                            "add" -> {
                                contract.payloadAs<AuctionOffer>()
                                        ?.let {
                                            auctionInteractor.addOffer(it)
                                        }
                            }
                            "del" -> {
                                contract.payloadAs<KeyValue>()
                                        ?.let {
                                            // A missing id ends the lambda with Unit, so the
                                            // message still counts as handled without removing
                                            // anything.
                                            auctionInteractor.removeOffer(it.id ?: return@let)
                                        }
                            }
                            else -> Unit
                        }
                    }
                    /**
                     * Received browser event
                     */
                    "browser" -> {
                        contract.payloadAs<LinkItem>()
                                ?.let { webSocketInteractor.sendMessage(it) }
                    }
                    /**
                     * Received service dialog event
                     */
                    "service_dialog" -> {
                        contract.payloadAs<ServiceDialog>()
                                ?.let { webSocketInteractor.sendMessage(it) }
                    }

                    "shutdown" -> closeConnection()

                    "ping" -> SocketContract.create("ping", "set", null).sendTo()

                    else -> Unit
                }
                // Every non-null branch result counts as handled, including Unit from branches
                // with no payload to read.
                if (handled != null) {
                    return
                }
            }
            analytics.onMessage(null)
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Logger.tag("WebSocketService").debug("ws is open")
            // A stale socket that opens late leaves the current state, analytics and the
            // interceptor untouched.
            if (this !== listener) return
            chuckInterceptorWrapper.loggingInterceptor.onOpen(response)
            analytics.onConnected()

            connected = true
            // Drops the reference without cancelling, because the reconnect coroutine has already
            // reached this open.
            reconnectJob = null
            // Hands the service to the interactor only now, so it is published as connected only
            // after the handshake succeeds.
            webSocketInteractor.setConnection(this@WebSocketService, true)
            retryCount = 0

            sendPing()
        }

        /**
         * Binary frames are decoded as UTF-8 and go through the text path, with the same parsing
         * and analytics.
         */
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            Logger.tag("WebSocketService").debug("ws received data: $bytes")
            onMessage(webSocket, bytes.utf8())
        }
    }

    /**
     * Set on every connect that passes the guards, even if the URL or token then turn out to be
     * missing.
     */
    private var connectionParams: AuthResult? = null

    /**
     * Close connection and stop [locationCenter] listen
     * After closing connection is possible by use [connect]
     */
    fun closeConnection() {
        // Cancelling first and nulling listener before close keeps a pending reconnect or this
        // socket's onClosing and onFailure from reopening or resetting state. After a failure the
        // socket is already null, so only these two steps run.
        reconnectJob?.cancel()
        listener = null
        // We should not close websocket connection if it's already closed
        if (socket != null) {
            Logger.tag("WebSocketService").info("ws closeWebSocketConnection()")
            stopLocationUpdates()
            socket?.close(1000, "disconnect")
            socket = null
            connected = false
            webSocketInteractor.setConnection(null, false)
            retryCount = 0
        }
    }

    /**
     * Initializing the web socket connection with the specified parameters
     * In case of subsequent calls without closing the connection, the calls are ignored
     * @param connectionParams [AuthResult] information
     */
    fun connect(
            connectionParams: AuthResult?,
            socketToolkit: SocketToolkit?,
            phone: String,
            ignoreRetryLimit: Boolean
    ) {
        Logger.tag("WebSocketService").debug("createConnection")
        debugManagerWrapper.getDebugManager()?.run {
            if (!isWebSocketEnabled()) {
                Logger.tag("WebSocketService").debug("createConnection - disabled in debug menu")
                return
            }
        }

        // Не пытаемся создать новый сокет, если это уже сделал ранее
        if (socket != null || !ignoreRetryLimit && retryCount > 2) {
            Logger.tag("WebSocketService").debug("createConnection - already connected or retries exceeded (retries=%d)", retryCount)
            return
        }

        this.connectionParams = connectionParams

        // An explicit toolkit wins over the one inside connectionParams. If neither has a non-null
        // URL and token, the call ends silently without counting a retry.
        val socketParams = socketToolkit ?: connectionParams?.socketToolkit ?: return
        val url = socketParams.url ?: return
        val token = socketParams.token ?: return

        // A blank URL or token also creates nothing and leaves retryCount unchanged.
        if (!(url.isBlank() || token.isBlank())) {
            Logger.tag("WebSocketService").debug("start websocket connection")

            this.phone = phone
            retryCount++
            socket = webSocketClient.newWebSocket(
                    Request.Builder()
                            .url(url)
                            .let {
                                it.addHeader(HEADER_TOKEN, token)
                                it.addHeader(HEADER_PHONE, phone)
                                it.build()
                            },
                    SocketListener().also { listener = it }
            )
        }
    }

    /**
     * True only between onOpen and the next failure or closeConnection.
     */
    fun isConnected() = connected

    fun sendContract(contract: SocketContract) = contract.sendTo()

    /**
     * Sends the contract as JSON to the socket and logs it when sending succeeded.
     * @receiver [SocketContract] contract to be passed to the socket.
     */
    fun SocketContract.sendTo() {
        // Logs only sends that sendText accepted. A missing socket makes this a silent no-op.
        if (sendText(SocketContract.toJson(this))) {
            Logger.tag("WebSocketService")
                    .debug("ws -> ${this.type} ${this.action} --- ${this.data}")
        }
    }

    companion object {
        /**
         * Header names for the token and phone that connect attaches to the upgrade request.
         */
        private const val HEADER_TOKEN = "CS-Token"
        private const val HEADER_PHONE = "CS-Phone"
    }
}
