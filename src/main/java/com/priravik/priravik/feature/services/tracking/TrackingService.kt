/*
 * Keeps a foreground service alive while the user has active orders and turns those orders into an
 * ongoing status notification, heads-up alerts, reminder sounds and a trip list for a paired
 * wearable. Order data comes in through the TripsCallback methods from trackingServicePresenter.
 * onOrdersUpdated passes it to processOrders, which picks a layout by order count and status, and
 * processNotification then posts the result through startForeground and notificationCenter.
 * Notification buttons and wearable actions come back as PendingIntents to this same service
 * carrying an "extraAction" code, which processIntent handles; pendingActions stops a second
 * request for an action that is still in flight. A private HandlerThread runs the sound and
 * polling runnables; it exists from the first processOnStart until stopService. The companion's
 * state is shared by all callers and tracks start and stop requests that arrive before the service
 * is actually created.
 */
package com.priravik.priravik.feature.services.tracking

import app.account.storage.PictureType
import app.analytics.StatusScreenListener
import app.di.BaseApplication
import app.di3.TrackingProvidesModule
import app.interactor.NavigateInteractorImpl
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.Html
import android.view.accessibility.AccessibilityManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.priravik.base.R
import com.priravik.feature.wear.models.WearAction
import com.priravik.feature.wear.models.WearActionType
import com.priravik.feature.wear.models.WearTrip
import com.priravik.feature.wear.models.WearTripFeature
import com.priravik.priravik.feature.confirm_driver.ConfirmDriverActivity
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.feature.core.ServiceUtils
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.trip.TripActivity
import com.priravik.priravik.feature.voip.VoIpInteractor
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status
import device.DeviceInfo
import keys.UniqueKey
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.LocationCenter
import location.LocationRequest
import location.LocationState
import logging.Logger
import network.NetworkManager
import notifications.Notification2
import notifications.NotificationAction
import orders.OrdersHelper
import ui.controls.PlateBitmapUtils
import utils.ActivityLifecycleAdapter
import utils.LocaleSettings
import utils.NotificationBuilder
import utils.OfferNotifier
import utils.PendingIntentFlags
import utils.ThreadUtils
import wear.sync.WearMessageReceiver
import wear.sync.WearTripMessenger
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean

class TrackingService : TrackingServiceBase(), TripsCallback, LocationRequest,
    NetworkManager.NetworkStateListener, WearMessageReceiver {

    /**
     * Supplies orders and performs the cancel, confirm and extend requests. It is assigned in
     * inject() and is cast to Presenter<TripsCallback> wherever lifecycle calls are needed; if the
     * cast fails, those calls are skipped.
     */
    lateinit var trackingServicePresenter: TrackingDataSource
    lateinit var trackingServiceAnalytics: StatusScreenListener
    lateinit var locationCenter: LocationCenter
    lateinit var soundManager: OfferNotifier
    lateinit var voipInteractor: VoIpInteractor
    lateinit var wearManager: WearTripMessenger

    /**
     * Created once per started cycle in processOnStart and quit in stopService. Before that, every
     * handler?.post is a no-op, and isServiceRunning reports false until both this and handler
     * exist.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Counts consecutive order-load failures that happened while online. It is reset by a
     * successful update and by a failure while offline; onOrdersError stops the service once it
     * exceeds 3.
     */
    private var errorCount = 0
    /**
     * Guards both the one-time setup in processOnStart and the teardown in stopService, so each
     * runs once per cycle.
     */
    private var started = false
    /**
     * Holds the action codes 2, 4 and 9 whose server request is still running. While a code is
     * present, the matching button is left out of rebuilt notifications and repeat intents are
     * ignored. A Vector is used because coroutine completion handlers and the caller's thread both
     * change it.
     */
    private var pendingActions: MutableList<Int> = Vector()

    /**
     * Tracks which of the two sound runnables is posted but has not run yet. Each runnable removes
     * itself when it runs, and processOrders checks membership so it does not post the same
     * runnable twice. The set is synchronized because the runnables execute on the handler thread.
     */
    private var scheduledRunnables: MutableSet<Runnable> = Collections.synchronizedSet(HashSet<Runnable>())
    @Volatile
    private var pollDelay: Long = 0
    @Volatile
    private var waitExtensions = 0
    @Volatile
    private var disconnectedSince: Long = 0
    /**
     * A copy of the last Notification2 that was posted. processNotification compares against it to
     * skip identical reposts, and configuration changes, call-state changes and the 10 s check all
     * rebuild from it.
     */
    private var currentNotification: Notification2? = null
    /**
     * App visibility at the previous processNotification call. If it has changed, the notification
     * is rebuilt even when its content is equal, because call-style layouts depend on visibility.
     */
    private var lastForeground = false

    /**
     * True while the phone reports a call that is not idle. updateWearableStatus sets it on the IO
     * dispatcher; isActiveTripStatus and processNotification read it, so reads can see the value
     * from the previous update.
     */
    private var callActive = AtomicBoolean(false)

    /**
     * Returned from every onBind. start() uses it to reach this instance and promote it to the
     * foreground.
     */
    private val binder = TrackingBinder()

    /**
     * Posted with no delay by processOrders while any order is in a driver-wait status. If the app
     * is visible it stops the current sound; otherwise it plays the DRIVER_WAIT sound. It removes
     * itself from scheduledRunnables first, so every later processOrders call that still finds a
     * waiting driver posts it again.
     */
    private val scheduleWaitRunnable = object : Runnable {
        override fun run() {
            scheduledRunnables.remove(this)
            if (ThreadUtils.isAppVisible(applicationContext)) {
                soundManager.stop()
            } else {
                soundManager.play(OfferNotifier.NotificationType.DRIVER_WAIT)
            }
        }
    }

    /**
     * Works like scheduleWaitRunnable but plays NEED_EXTEND_WAITING. processOrders posts it 1500
     * ms after it finds an ENTERED order that needs its waiting time extended.
     */
    private val scheduleExtendRunnable = object : Runnable {
        override fun run() {
            scheduledRunnables.remove(this)
            if (ThreadUtils.isAppVisible(applicationContext)) {
                soundManager.stop()
            } else {
                soundManager.play(OfferNotifier.NotificationType.NEED_EXTEND_WAITING)
            }
        }
    }

    /**
     * Only processOrders posts this runnable with pollDelay, and only while online. A post made
     * before the connection dropped, or the runnable's own repost, is what reaches the offline
     * branch. While connected, the run only resets pollDelay and increments waitExtensions.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            if (!networkManager().isConnected()) {
                run {
                    // Without a connection, wait at least a minute after it was lost
                    if (disconnectedSince > 0) {
                        disconnectedSince.let {
                            // Despite the name, this is the number of seconds since the connection
                            // was lost. Example: lost 20 s ago gives 20, so the runnable is
                            // reposted after (60 - 20) * 1000 = 40000 ms.
                            val connectedSeconds = (System.currentTimeMillis() - it) / 1000
                            if (connectedSeconds < 60) {
                                handler?.postDelayed(this, (60 - connectedSeconds) * 1000)
                                // This is a non-local return from run(), so the pollDelay reset
                                // and the waitExtensions increment below are skipped until the
                                // minute has passed.
                                return
                            }
                        }
                    }

                    // Any earlier heads-up and status alert are cleared first, so the result is
                    // either a single fresh no-connection alert or nothing.
                    notificationCenter().hideHeadsUp()
                    notificationCenter().hideStatusAlert()

                    // Builds an OK button, which sends code 7 back to this service, and adds a
                    // call-center dial button only when the presenter returns a phone number.
                    val actions = ArrayList<NotificationAction>().apply {
                        add(createAnalyticsAction())
                        val s = trackingServicePresenter.callCenterPhone()
                        s?.run {
                            add(createCallCenterAction(this))
                        }
                    }

                    // A searching order sets showNoNetworkConnection. Otherwise, an order that is
                    // neither finished nor in progress and has a non-empty arrival time sets
                    // possibleDriverFound. Other orders change neither flag.
                    val showActiveState = OrdersHelper.activeOrders(trackingServicePresenter.currentOrders())
                    var showNoNetworkConnection = false
                    var possibleDriverFound = false
                    for (item in showActiveState) {
                        if (item.isSearching()) {
                            showNoNetworkConnection = true
                        } else if (!item.isFinished() && !item.isInProgress() && !item.arrivalMinutes().isNullOrEmpty()) {
                            possibleDriverFound = true
                        }
                    }
                    if ((showNoNetworkConnection || possibleDriverFound) && showActiveState.isNotEmpty()) {
                        if (!notificationCenter().isHeadsUpShown()) {
                            trackingServiceAnalytics.trackNoConnectionShown()
                        }

                        val title = getString(R.string.no_network_connection)
                        // When possibleDriverFound is set, the body uses possible_driver_awaits;
                        // when only searching orders matched, it uses possible_driver_found.
                        val body = getString(if (possibleDriverFound) R.string.possible_driver_awaits else R.string.possible_driver_found)
                        val mainPi = createMainActivityIntentPending()
                        val trackPi = createMainActivityIntentPending()

                        val notification = NotificationBuilder.build(
                            applicationContext,
                            false,
                            title,
                            body,
                            null,
                            null,
                            null,
                            null,
                            null,
                            mainPi,
                            trackPi,
                            null,
                            actions,
                            "2",
                            OfferNotifier.soundUri(applicationContext, OfferNotifier.NotificationType.MESSAGE),
                            false,
                            NotificationCompat.CATEGORY_CALL,
                            true,
                            null,
                            vibrationPattern
                        )
                        // NotificationBuilder.build can return null; in that case nothing is
                        // shown.
                        notification?.let { notificationCenter().show(it, "", true, true, OfferNotifier.NotificationType.STATUS_CHANGE) }
                    } else {
                        notificationCenter().hideHeadsUp()
                        notificationCenter().hideStatusAlert()
                    }
                }
            }

            // Reset poll delay
            pollDelay = 0L
            waitExtensions++
        }
    }

    /**
     * Any change in call state rebuilds the current notification without forceUpdate, so
     * processNotification's own change checks decide whether anything is reposted.
     */
    private val phoneListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            currentNotification?.let { processNotification(it, false) }
        }
    }

    /**
     * Registered in processOnStart. Each activity start runs processOrders again, so choices that
     * depend on the foreground activity, such as full-screen intents and the confirm-driver
     * intent, are recomputed.
     */
    private val activityStateHolder = object : ActivityLifecycleAdapter() {
        override fun onActivityStarted(activity: Activity) {
            processOrders(trackingServicePresenter.currentOrders())
        }
    }

    /**
     * Stored in the companion and shared process-wide. STOPPING records a stop that was requested
     * while a start was still pending.
     */
    enum class State(val value: Int) {
        STARTING(0), STARTED(1), STOPPING(2), STOPPED(
                3
        );
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before anything else touches the lateinit collaborators.
        inject()
        // Promotes the service right away with a placeholder, because a service started through
        // startForegroundService must call startForeground soon after creation.
        startForeground(42, dummyNotification())
        // Registers for wearable messages and pushes the current trip list to the watch on the
        // service's coroutine scope, without blocking onCreate.
        launch {
            wearManager.registerReceiver(this@TrackingService)
            updateWearTrips(trackingServicePresenter.currentOrders())
        }
        trackingServiceAnalytics.trackServiceCreated(this)
        errorCount = 0
        started = false
        pollDelay = 0
        lastForeground = ThreadUtils.isAppVisible(applicationContext)
        waitExtensions = 0
        disconnectedSince = 0
        // If stop() arrived while the start was still pending, the state is STOPPING, so the
        // service tears itself down as soon as it is created.
        if (state == State.STOPPING) {
            stopService()
            state = State.STOPPED
        } else {
            state = State.STARTED
        }
        if (isServiceRunning()) {
            val presenter = trackingServicePresenter as? Presenter<TripsCallback>
            if (presenter?.isInitialized() == true) {
                onDataReady()
            }
        }
    }

    /** Field injection: the service's collaborators from the app's container. */
    private fun inject() {
        // The presenter is built fresh for each service instance from the application's shared
        // graph, with a new NavigateInteractorImpl.
        val graph = (application as BaseApplication).graph
        trackingServicePresenter = TrackingProvidesModule.provideTrackingService(
            graph.memoryCache, graph.authRepository, graph.tripsInteractor, NavigateInteractorImpl(applicationContext),
            graph.auctionInteractor, graph.actionDispatcher, graph.remoteConfigManager
        )
        trackingServiceAnalytics = graph.trackingServiceAnalytics
        locationCenter = graph.locationCenter
        soundManager = graph.offerNotifier
        voipInteractor = graph.voipInteractor
        wearManager = graph.wearTripMessenger
    }

    override fun onDestroy() {
        // Cancels the presenter's initialization job before running the same teardown that
        // stopService uses, then marks the companion state STOPPED.
        val job = (trackingServicePresenter as? Presenter<TripsCallback>)?.initJob()
        job?.cancel()
        stopService()
        trackingServiceAnalytics.trackServiceDestroyed(this)
        state = State.STOPPED
        super.onDestroy()
    }

    /**
     * RequestTrips resends the trip list. The other three actions fire the same PendingIntents
     * that the notification buttons use, so they pass through onStartCommand and processIntent
     * with the same duplicate guard. Cancel and continue set fromWear, so their server message is
     * shown as a toast on the watch.
     */
    override fun onAction(action: WearAction<WearTrip>) {
        val type = action?.type
        if (type == WearActionType.RequestTrips()) {
            updateWearTrips(trackingServicePresenter.currentOrders())
        } else if (type == WearActionType.ConfirmDriver() || type == WearActionType.CancelTrip() || type == WearActionType.ContinueSearch()) {
            val data = action?.data
            if (data?.id != null) {
                val actionType = action.type
                if (actionType == WearActionType.ConfirmDriver()) {
                    createOkAction(data.id).pendingIntent?.send()
                } else if (actionType == WearActionType.CancelTrip()) {
                    createCancelAction(data.id, true).pendingIntent?.send()
                } else if (actionType == WearActionType.ContinueSearch()) {
                    createContinueAction(data.id, true).pendingIntent?.send()
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context in the app's selected locale so that getString in this service
        // returns text in that language.
        super.attachBaseContext(ThreadUtils.wrapWithLocale(newBase, LocaleSettings.instance().locale()))
    }

    /**
     * Keeps only a weak reference, so a binder still held by a client does not keep a destroyed
     * service in memory; getService then returns null.
     */
    private class TrackingBinder : Binder() {
        private var service: WeakReference<TrackingService>? = null

        fun getService(): TrackingService? {
            return service?.get()
        }

        fun attach(s: TrackingService) {
            service = WeakReference(s)
        }
    }

    override fun onLocationUpdated(location: Location?) {}

    /**
     * forceUpdate rebuilds the notification even when its content is unchanged, so its layout and
     * resources are resolved again for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Update layout when configuration changed
        currentNotification?.let { processNotification(it, true) }
    }

    /**
     * Called once the presenter has data. Without active orders the service stops instead of
     * showing anything.
     */
    override fun onDataReady() {
        if (trackingServicePresenter.hasActiveOrders()) {
            onOrdersUpdated(trackingServicePresenter.currentOrders())
        } else {
            stopService()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        binder.attach(this)
        return binder
    }

    /**
     * Updates are dropped until processOnStart has created the handler thread, and also after a
     * stop. While offline nothing happens here, because onNetworkStateChanged owns the offline
     * notification.
     */
    override fun onOrdersUpdated(list: List<Status>?) {
        if (!isServiceRunning()) {
            return
        }
        if (isNetworkAvailable()) {
            errorCount = 0
            // Starts an asynchronous call-state refresh. The processOrders call that follows may
            // still see the previous callActive value.
            updateWearableStatus()
            processOrders(list)
        }
    }

    /**
     * Shows an "AUCTION"-tagged heads-up for new offers only when no other heads-up is showing.
     * Both intents open the main screen at this order; the second is added only when the trip
     * screen is hidden and the device is unlocked.
     */
    override fun onAuctionOffers(orderId: Long, offers: List<AuctionOffer>?) {
        if (offers?.isNotEmpty() == true && !notificationCenter().isHeadsUpShown()) {
            val title = getString(R.string.new_offers)
            val body = getString(R.string.select_offer)

            val intent = createOpenUpdateLinkAction(orderId).pendingIntent
            val secondaryIntent = if (shouldUseFullScreenIntent()) createOpenUpdateLinkAction(orderId).pendingIntent else null

            val actions = emptyList<NotificationAction>()
            val notification = NotificationBuilder.build(
                applicationContext,
                false,
                title,
                body,
                null,
                null,
                null,
                null,
                null,
                intent,
                secondaryIntent,
                null, actions, "2", OfferNotifier.soundUri(applicationContext, OfferNotifier.NotificationType.MESSAGE), null, NotificationCompat.CATEGORY_CALL, false, null, vibrationPattern
            )
            notification?.let { notificationCenter().show(it, "AUCTION", false, true, OfferNotifier.NotificationType.STATUS_CHANGE) }
        }
        // When the offers are cleared and the auction heads-up is still present, the heads-up is
        // hidden.
        if ((offers == null || offers.isEmpty()) && notificationCenter().findByTag("AUCTION") != null) {
            notificationCenter().hideHeadsUp()
        }
    }

    override fun onError(e: Exception?) {
        e?.let { Logger.report(it) }
    }

    /**
     * Each failure while online shows an error notification with the running count formatted into
     * its subtitle. Example: the fourth failure in a row gives errorCount 4, which is above 3, so
     * the service stops.
     */
    override fun onOrdersError(th: Throwable?) {
        if (isNetworkAvailable()) {
            errorCount++
            val title = getString(R.string.tos_get_orders_error_title)
            val description = String.format(getString(R.string.tos_get_orders_error_subtitle), errorCount)
            val mainPi = createMainActivityIntentPending()
            processNotification(Notification2(title, description, null, null, mainPi, null, "", ArrayList()), false)
        } else {
            errorCount = 0
        }
        if (errorCount > 3) {
            stopService()
        }
    }

    /**
     * Running also requires the handler, a live handler thread and a companion state other than
     * STOPPED. Between onCreate and processOnStart this is false.
     */
    override fun isServiceRunning(): Boolean {
        return super.isServiceRunning() &&
                (handler != null) && (state != State.STOPPED) && (handlerThread?.isAlive == true)
    }

    /**
     * The share intent gets text only when the order is active and has a non-empty track link.
     * Otherwise the chooser opens with an ACTION_SEND intent that carries no type or text.
     */
    private fun createShareAction(secondOrderId: Long): NotificationAction {
        val icon = R.drawable.ic_chevron_small_right
        val title = getString(R.string.Share)
        val smsIntent = Intent(Intent.ACTION_SEND)
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        val orders = OrdersHelper
        orders.findById(orders.activeOrders(trackingServicePresenter.currentOrders()), secondOrderId)?.let {
            val trackLink = it.trackLink(applicationContext)
            if (!trackLink.isNullOrEmpty()) {
                smsIntent.type = "text/plain"
                smsIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_long))
                smsIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_track), trackLink))
            }
        }

        return NotificationAction(icon, title, PendingIntent.getActivity(this, 0, Intent.createChooser(smsIntent, null), PendingIntentFlags.getImmutableFlag() or PendingIntent.FLAG_UPDATE_CURRENT))
    }

    // Closes the "no connection" notification
    private fun createAnalyticsAction(): NotificationAction {
        // Targets this service with code 7 and request code 7. processIntent handles that code by
        // stopping the whole service.
        val intent = Intent(this@TrackingService, TrackingService::class.java)
        intent.putExtra("extraAction", 7)

        val pendingIntent = PendingIntent.getService(this, 7, intent, PendingIntentFlags.getImmutableFlag() or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationAction(R.drawable.ic_chevron_small_right, getString(R.string.Ok), pendingIntent)
    }

    // phone call center
    private fun createCallCenterAction(phone: String): NotificationAction {
        val icon = R.drawable.ic_chevron_small_right
        val title = getString(R.string.Call)

        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phone)))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        return NotificationAction(icon, title, PendingIntent.getActivity(this, 0, intent, PendingIntentFlags.getImmutableFlag() or PendingIntent.FLAG_UPDATE_CURRENT))
    }

    // cancel action
    private fun createCancelAction(firstOrderId: Long, fromWear: Boolean = false): NotificationAction {
        // The request code equals the action code, so each kind of button keeps its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras, so the latest order id wins.
        val intent = Intent(this, TrackingService::class.java)
        intent.putExtra("extraAction", 2)
        intent.putExtra("extraOrderId", firstOrderId)
        intent.putExtra("extraWear", fromWear)

        val pendingIntent = PendingIntent.getService(this, 2, intent, PendingIntentFlags.getImmutableFlag() or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationAction(R.drawable.ic_chevron_small_right, getString(R.string.cancel_order), pendingIntent)
    }

    // open update link action
    private fun createOpenUpdateLinkAction(firstOrderId: Long): NotificationAction {
        // Passing no extra gives request code 0, the same code as the plain main-screen intent.
        return NotificationAction(R.drawable.ic_chevron_small_right, getString(R.string.open_update_link), createMainActivityIntent(firstOrderId, null))
    }

    // ok action
    private fun createOkAction(firstOrderId: Long): NotificationAction {
        // Unlike cancel and continue, this sets no "extraWear" extra, so a confirmation coming
        // from the watch shows no toast.
        val intent = Intent(this, TrackingService::class.java)
        intent.putExtra("extraAction", 4)
        intent.putExtra("extraOrderId", firstOrderId)

        val pendingIntent = PendingIntent.getService(this, 4, intent, PendingIntentFlags.getImmutableFlag() or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationAction(R.drawable.ic_chevron_small_right, getString(R.string.Ok).uppercase(Locale.getDefault()), pendingIntent)
    }

    // continue action
    private fun createContinueAction(firstOrderId: Long, fromWear: Boolean = false): NotificationAction {
        val intent = Intent(this, TrackingService::class.java)
        intent.putExtra("extraAction", 9)
        intent.putExtra("extraOrderId", firstOrderId)
        intent.putExtra("extraWear", fromWear)

        val pendingIntent = PendingIntent.getService(this, 9, intent, PendingIntentFlags.getImmutableFlag() or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationAction(R.drawable.ic_chevron_small_right, getString(R.string.continue_btn), pendingIntent)
    }

    // call to driver
    private fun createCallDriverAction(firstOrderId: Long): NotificationAction {
        // The extra's name is added as a boolean flag, and its hashCode becomes the request code,
        // which keeps this PendingIntent apart from the plain main-screen one.
        return NotificationAction(R.drawable.ic_chevron_small_right, getString(R.string.Call), createMainActivityIntent(firstOrderId, "open_call_to_driver_dialog_extra"))
    }

    /**
     * Builds a placeholder on channel "0" for the moments before real content exists. A
     * notification without a small icon cannot be posted in the foreground, so the code tries the
     * "ic_notification" drawable by name and then a generated white bitmap (from M onward). If
     * neither works, it stops the service.
     */
    private fun dummyNotification(): Notification {
        val builder = NotificationCompat.Builder(applicationContext, "0")
        builder.setOngoing(true)
        val icon: (() -> IconCompat?) = {
            runCatching {
                val image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
                // -1 as an ARGB int is opaque white, so the fallback icon is a plain white square.
                Canvas(image).drawColor(-1)
                IconCompat.createWithBitmap(image)
            }.getOrNull()
        }
        runCatching {
            val notificationIcon = resources.getIdentifier("ic_notification", "drawable", packageName).takeIf { it != 0 }
            notificationIcon?.let { builder.setSmallIcon(it) } ?:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) icon()?.let { builder.setSmallIcon(it) } ?: stopService()
                    else stopService()
        }.onFailure {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (icon()?.let { builder.setSmallIcon(it) } == null) {
                    stopService()
                }
            } else {
                stopService()
            }
        }
        runCatching {
            // The title resource is looked up by name; when it is missing or the lookup fails, "?"
            // is used.
            val idForPreparation = resources.getIdentifier("preparation_elps", "string", packageName).takeIf { it != 0 }
            if (idForPreparation != null) {
                builder.setContentTitle(getString(idForPreparation))
            } else builder.setContentTitle("?")
        }.onFailure {
            builder.setContentTitle("?")
        }
        return builder.build()
    }

    private fun isNetworkAvailable(): Boolean {
        return networkManager().isConnected()
    }

    /**
     * DOING, DRIVER_SET_PRE and DRIVER_SET always count as active. During a phone call, every
     * status except ENTERED and the WAIT_CLIENT variants counts as active; with no call, nothing
     * else does. Example: DRIVER_WAIT is active during a call and inactive otherwise.
     */
    private fun isActiveTripStatus(status: String?): Boolean {
        return when (status) {
            "DOING", "DRIVER_SET_PRE", "DRIVER_SET" -> true
            else -> {
                if (callActive.get()) {
                    when (status) {
                        "ENTERED", "WAIT_CLIENT_A", "WAIT_CLIENT", "WAIT_CLIENT_RE" -> false
                        else -> true
                    }
                } else false
            }
        }
    }

    private fun shouldUseFullScreenIntent(): Boolean {
        return isTripScreenHidden() && !ThreadUtils.isDeviceLocked(applicationContext)
    }

    /**
     * The -1 and false defaults mean the extra was absent. A recognised code returns true even
     * when it was ignored as a duplicate, which tells processOnStart not to run its default
     * refresh. Unknown codes and null intents return false.
     */
    private fun processIntent(intent: Intent?): Boolean {
        intent?.let {
            val action = it.getIntExtra("extraAction", -1)
            val orderId = it.getLongExtra("extraOrderId", -1L)
            val fromWear = it.getBooleanExtra("extraWear", false)
            if (action != -1) {
                when (action) {
                    // cancel order
                    2 -> {
                        trackingServiceAnalytics.trackCancelOrder()

                        // Both 2 and 9 are marked pending, so neither the cancel nor the continue
                        // button shows during the request. onOrdersUpdated then redraws the
                        // notification at once without them. The exception handler clears the
                        // marks again if the coroutine fails.
                        if (!pendingActions.contains(2) && orderId != -1L) {
                            pendingActions.add(2)
                            pendingActions.add(9)

                            onOrdersUpdated(trackingServicePresenter.currentOrders())
                            launch(CoroutineExceptionHandler { _, _ ->
                                pendingActions.remove(2)
                                pendingActions.remove(9)
                                onOrdersUpdated(trackingServicePresenter.currentOrders())
                            }) {
                                val r = trackingServicePresenter.cancelOrder(orderId, KeyValue("80", ""))
                                if (fromWear) {
                                    sendWearToast(r?.message)
                                }
                                if (r != null && r.success) {
                                    pendingActions.remove(2)
                                    pendingActions.remove(9)

                                    // On success, the cached order is set to CLOSED_CANCEL and
                                    // stored, so the notification changes before the next server
                                    // update.
                                    val order = trackingServicePresenter.findOrder(orderId)
                                    order?.let {
                                        it.setStatusCode("CLOSED_CANCEL")
                                        trackingServicePresenter.updateOrders(listOf(it))
                                    }
                                    onOrdersUpdated(trackingServicePresenter.currentOrders())
                                } else {
                                    pendingActions.remove(2)
                                    pendingActions.remove(9)
                                    onOrdersUpdated(trackingServicePresenter.currentOrders())
                                }
                            }
                        }
                        return true
                    }
                    // driver is waiting, client confirms
                    4 -> {
                        trackingServiceAnalytics.trackDriverWaitOk()

                        if (!pendingActions.contains(4) && orderId != -1L) {
                            // Cancels any pending driver-wait sound run before the confirmation
                            // starts.
                            handler?.removeCallbacks(scheduleWaitRunnable)
                            scheduledRunnables.remove(scheduleWaitRunnable)
                            pendingActions.add(4)

                            onOrdersUpdated(trackingServicePresenter.currentOrders())
                            launch(CoroutineExceptionHandler { _, _ ->
                                pendingActions.remove(4)
                                onOrdersUpdated(trackingServicePresenter.currentOrders())
                            }) {
                                if (trackingServicePresenter.confirmWaiting(this@TrackingService, orderId)) {
                                    pendingActions.remove(4)
                                    val order = trackingServicePresenter.findOrder(orderId)
                                    order?.let {
                                        // On success, the cached order is moved to WAIT_CLIENT so
                                        // the confirm layout disappears before the server reports
                                        // it.
                                        it.setStatusCode("WAIT_CLIENT")
                                        trackingServicePresenter.updateOrders(listOf(it))
                                    }
                                    onOrdersUpdated(trackingServicePresenter.currentOrders())
                                } else {
                                    pendingActions.remove(4)
                                    onOrdersUpdated(trackingServicePresenter.currentOrders())
                                }
                            }
                            // Stops the sound as soon as the request is launched, without waiting
                            // for its result.
                            soundManager.stop()
                        }
                        return true
                    }
                    // continue search
                    9 -> {
                        trackingServiceAnalytics.trackContinueSearch()

                        // Only code 9 is checked here, but both 2 and 9 are added, which hides
                        // both buttons exactly as a cancel does.
                        if (!pendingActions.contains(9) && orderId != -1L) {
                            pendingActions.add(2)
                            pendingActions.add(9)

                            onOrdersUpdated(trackingServicePresenter.currentOrders())
                            launch(CoroutineExceptionHandler { _, _ ->
                                pendingActions.remove(2)
                                pendingActions.remove(9)
                                onOrdersUpdated(trackingServicePresenter.currentOrders())
                            }) {
                                val r = trackingServicePresenter.extendSearch(orderId)
                                if (fromWear) {
                                    sendWearToast(r?.message)
                                }
                                if (r != null && r.success) {
                                    pendingActions.remove(2)
                                    pendingActions.remove(9)
                                    val order = trackingServicePresenter.findOrder(orderId)
                                    order?.let {
                                        // Clears the extension time and the
                                        // "ExtendWaitTime_dialog_showed" flag, so a later
                                        // extension prompt can appear again for this order.
                                        it.setExtendWaitTime(0L)
                                        trackingServicePresenter.resetFlag(it.orderId(), "ExtendWaitTime_dialog_showed")
                                        trackingServicePresenter.updateOrders(listOf(it))
                                    }
                                    onOrdersUpdated(trackingServicePresenter.currentOrders())
                                } else {
                                    pendingActions.remove(2)
                                    pendingActions.remove(9)
                                    onOrdersUpdated(trackingServicePresenter.currentOrders())
                                }
                            }
                        }
                        return true
                    }
                    // close "no connection" notification
                    7 -> {
                        trackingServiceAnalytics.trackNoConnectionOk()
                        this.stopService()
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun processOrders(ordersList: List<Status>?) {
        trackingServiceAnalytics.trackOrders(ordersList)

        // Works only on active orders; with none, the service stops at the end of this method.
        val onlyOrders = OrdersHelper.activeOrders(ordersList)
        if (onlyOrders.isNotEmpty()) {
            val findOneWhere = OrdersHelper.filterByStatus(onlyOrders, arrayOf("DRIVER_WAIT", "DRIVER_WAIT_ARE"), false)
            val driverWaitAnyOrder = if (findOneWhere.isEmpty()) null else findOneWhere

            if (findOneWhere.isNotEmpty()) {
                // The wait runnable is posted only if it is not already pending. The first waiting
                // order is also checked for driver confirmation, and its confirm screen is
                // launched when the presenter asks for one.
                if (!scheduledRunnables.contains(scheduleWaitRunnable)) {
                    handler?.removeCallbacks(scheduleWaitRunnable)
                    scheduledRunnables.add(scheduleWaitRunnable)
                    handler?.post(scheduleWaitRunnable)
                }
                driverWaitAnyOrder?.getOrNull(0)?.orderId()?.let { orderId ->
                    launch {
                        if (trackingServicePresenter.shouldConfirmDriver(orderId)) {
                            ConfirmDriverActivity.createPendingIntent(applicationContext, orderId.toString())?.send()
                        }
                    }
                }
            } else {
                handler?.removeCallbacks(scheduleWaitRunnable)
                scheduledRunnables.remove(scheduleWaitRunnable)
                // Only the driver-wait sound is stopped; other sound types keep playing.
                if (soundManager.currentType() == OfferNotifier.NotificationType.DRIVER_WAIT) {
                    soundManager.stop()
                }
            }
            var showExtendWait = false
            // The first ENTERED order that needs an extension posts the extend sound after 1500
            // ms. Nothing is posted while either sound runnable is already pending, so a pending
            // driver-wait sound takes priority.
            for (item in onlyOrders) {
                if (item.statusCode() == "ENTERED" && item.needExtendWaiting()) {
                    if (!scheduledRunnables.contains(scheduleWaitRunnable) && !scheduledRunnables.contains(scheduleExtendRunnable)) {
                        handler?.removeCallbacks(scheduleExtendRunnable)
                        scheduledRunnables.add(scheduleExtendRunnable)
                        handler?.postDelayed(scheduleExtendRunnable, 1500)
                    }
                    showExtendWait = true
                    break
                }
            }
            if (!showExtendWait) {
                handler?.removeCallbacks(scheduleExtendRunnable)
                scheduledRunnables.remove(scheduleExtendRunnable)
            }
            // Reschedule polling when the refresh delay changed
            if (isNetworkAvailable() && pollDelay != computeRefreshDelay()) {
                pollDelay = computeRefreshDelay()
                handler?.removeCallbacks(pollRunnable)
                handler?.postDelayed(pollRunnable, pollDelay)
            }

            val order = onlyOrders.getOrNull(0)
            // With exactly one order, the first matching case wins, in this order: searching,
            // driver waiting, needs confirmation, driver on the way, in progress, then a default
            // layout.
            if (order != null && onlyOrders.size == 1) {// Single-case notification
                if (order.isSearching()) {
                    val actions = ArrayList<NotificationAction>()
                    val needContent: Boolean
                    // When the search needs an extension, the flag is set and cancel and continue
                    // buttons are offered, unless their requests are already running; otherwise
                    // only an edit-order button is shown.
                    if (order.needExtendWaiting()) {
                        trackingServicePresenter.setFlag(order.orderId(), "ExtendWaitTime_dialog_showed")
                        if (!pendingActions.contains(2)) {
                            actions.add(createCancelAction(order.orderId()))
                        }
                        if (!pendingActions.contains(9)) {
                            actions.add(createContinueAction(order.orderId()))
                        }
                        needContent = true
                    } else {
                        val editOrderAction = createEditOrderAction(order.orderId())
                        actions.add(editOrderAction)
                        needContent = false
                    }

                    val dialogBody = order.statusDescription(this)
                    val formattedText = if (dialogBody == null) "" else {
                        // "#plate#" is replaced with carInfo only when the order has no plate;
                        // otherwise the placeholder is removed.
                        val placeholder = if (order.plate() != null) "" else order.carInfo() ?: ""
                        dialogBody.replace("#plate#", placeholder)
                    }
                    val msgWithPlate = fromHtml(formattedText)
                    val title = getString(R.string.tos_active_default_subtitle)
                    val description = order.carInfo()
                    val carImgUrl = order.plate()
                    val mainPi = createMainActivityIntentPending()
                    // The second intent is added only when an extension is needed and the trip
                    // screen is not on top.
                    val trackPi = if (needContent && isTripScreenHidden()) createMainActivityIntentPending() else null
                    val statusCode = order.statusCode()

                    var pictureUrl: androidx.core.util.Pair<String, String>? = null
                    if (needContent) {
                        val orderInformation = order.statusDescription(this)
                        // The pair holds the plain-text status description together with the
                        // driver_not_found text.
                        pictureUrl = androidx.core.util.Pair.create(fromHtml(orderInformation ?: ""), getString(R.string.driver_not_found))
                    }
                    processNotification(
                        Notification2(
                            msgWithPlate,
                            title,
                            description,
                            carImgUrl,
                            mainPi,
                            trackPi,
                            statusCode,
                            actions,
                            pictureUrl
                        ), false
                    )
                } else if (order.isDriverWaiting()) {
                    val actions = ArrayList<NotificationAction>()
                    val callAction = createCallDriverAction(order.orderId())
                    actions.add(callAction)

                    val title = order.title()
                    val description = order.subtitle()
                    val plateDescription = order.carInfo()
                    val carPlate = order.plate()
                    val mainPi = createMainActivityIntentPending()

                    processNotification(
                        Notification2(
                            title,
                            description,
                            plateDescription,
                            carPlate,
                            mainPi,
                            null,
                            order.statusCode(),
                            actions
                        ), false
                    )
                } else if (order.needConfirmDriver()) {
                    val actions = ArrayList<NotificationAction>()
                    if (!pendingActions.contains(4))
                        actions.add(createOkAction(order.orderId()))
                    val isInForeground = ThreadUtils.isAppInForeground(applicationContext)
                    val title = order.title()
                    val description = order.subtitle()
                    val plateDescription = order.carInfo()
                    val carPlate = order.plate()
                    val mainPi = createMainActivityIntentPending()
                    // The confirm-driver intent and the title/subtitle pair are attached only when
                    // the app is not in the foreground.
                    val driverConfirm = if (!isInForeground) ConfirmDriverActivity.createPendingIntent(applicationContext, order.orderId().toString()) else null

                    val notificationWeb = if (!isInForeground) androidx.core.util.Pair.create(order.title(), order.subtitle()) else null
                    processNotification(
                        Notification2(
                            title,
                            description,
                            plateDescription,
                            carPlate,
                            mainPi,
                            driverConfirm,
                            order.statusCode(),
                            actions,
                            notificationWeb
                        ), false
                    )
                } else if (order.isDriverOnWay()) {
                    val title = order.title()
                    val description = order.subtitle()
                    val plateDescription = order.carInfo()
                    val carPlate = order.plate()
                    val mainPi = createMainActivityIntentPending()

                    processNotification(
                        Notification2(
                            title,
                            description,
                            plateDescription,
                            carPlate,
                            mainPi,
                            null,
                            order.statusCode(),
                            ArrayList<NotificationAction>()
                        ), false
                    )
                } else if (order.isInProgress()) {
                    val title = order.title()
                    val description = order.tripSubtitle()
                    val plateDescription = order.carInfo()
                    val carPlate = order.plate()
                    val mainPi = createMainActivityIntentPending()

                    // Only the in-progress layout offers a share button, built from the order's
                    // track link.
                    val actions = listOf(createShareAction(order.orderId()))
                    processNotification(
                        Notification2(
                            title,
                            description,
                            plateDescription,
                            carPlate,
                            mainPi,
                            null,
                            order.statusCode(),
                            actions
                        ), false
                    )
                } else {
                    val title = getString(R.string.tos_active_default_order_title)
                    val description = getString(R.string.tos_active_default_subtitle)
                    val plateDescription = order.carInfo()
                    val carPlate = order.plate()
                    val mainPi = createMainActivityIntentPending()

                    processNotification(
                        Notification2(
                            title,
                            description,
                            plateDescription,
                            carPlate,
                            mainPi,
                            null,
                            order.statusCode(),
                            ArrayList<NotificationAction>()
                        ), false
                    )
                }
            } // Multi-case notification
            else {
                // The label lets return@breaking leave only this block, so the auction cleanup and
                // the wearable update below still run.
                run breaking@{
                    if (driverWaitAnyOrder != null) {
                        // The first driver-waiting order is looked up again by id. If it does not
                        // need confirmation, control falls through to the extension check.
                        val singleOrder = driverWaitAnyOrder.getOrNull(0)?.orderId()?.let { id ->
                            trackingServicePresenter.findOrder(id)
                        }
                        if (singleOrder != null && singleOrder.needConfirmDriver()) {
                            val actions = ArrayList<NotificationAction>()
                            if (!pendingActions.contains(4)) {
                                val driverWaitingAction = createOkAction(singleOrder.orderId())
                                actions.add(driverWaitingAction)
                            }

                            val title = singleOrder.title()
                            val description = singleOrder.subtitle()
                            val plateDescription = singleOrder.carInfo()
                            val carPlate = singleOrder.plate()
                            val mainPi = createMainActivityIntentPending()
                            val driverConfirm = ConfirmDriverActivity.createPendingIntent(applicationContext, singleOrder.orderId().toString())
                            val notificationWeb = androidx.core.util.Pair.create(singleOrder.title(), singleOrder.subtitle())
                            processNotification(
                                Notification2(
                                    title,
                                    description,
                                    plateDescription,
                                    carPlate,
                                    mainPi,
                                    driverConfirm,
                                    singleOrder.statusCode(),
                                    actions,
                                    notificationWeb
                                ), false
                            )

                            return@breaking
                        }
                    }
                    // The first order that is both searching and in need of an extension gets the
                    // two buttons, and the title shows the count of all active orders.
                    val extendableOrder = onlyOrders.find { it.isSearching() && it.needExtendWaiting() }
                    if (extendableOrder != null) {
                        val actions = ArrayList<NotificationAction>()
                        trackingServicePresenter.setFlag(extendableOrder.orderId(), "ExtendWaitTime_dialog_showed")
                        if (!pendingActions.contains(2)) {
                            val cancelOrder = createCancelAction(extendableOrder.orderId())
                            actions.add(cancelOrder)
                        }
                        if (!pendingActions.contains(9)) {
                            val continueSearch = createContinueAction(extendableOrder.orderId())
                            actions.add(continueSearch)
                        }

                        val title = String.format(getString(R.string.tos_active_orders_title), onlyOrders.size)
                        val description = getString(R.string.tos_active_default_subtitle)
                        val mainPi = createMainActivityIntentPending(extendableOrder.orderId())
                        // The second intent and the heads-up pair are added only when at least one
                        // button is left after the pending checks.
                        val secondaryPi = if (actions.isEmpty()) null else createMainActivityIntentPending(extendableOrder.orderId())
                        val notificationWeb = if (actions.isEmpty()) {
                            null
                        } else {
                            val orderInformation = extendableOrder.statusDescription(this)
                            androidx.core.util.Pair.create(fromHtml(orderInformation ?: ""), getString(R.string.driver_not_found))
                        }
                        processNotification(
                            Notification2(
                                title,
                                description,
                                null,
                                null,
                                mainPi,
                                secondaryPi,
                                "",
                                actions,
                                notificationWeb
                            ), false
                        )
                    } else {
                        val title = getString(R.string.tos_active_orders_title)
                        val format = String.format(title, onlyOrders.size)
                        val description = getString(R.string.tos_active_default_subtitle)
                        val mainPi = createMainActivityIntentPending()
                        val actions = ArrayList<NotificationAction>()

                        processNotification(
                            Notification2(
                                format,
                                description,
                                null,
                                null,
                                mainPi,
                                null,
                                "",
                                actions
                            ), false
                        )
                    }
                }
            }

            // The auction heads-up is hidden once no order, active or not, still has an auction.
            val needEditOrder = ordersList?.find { it.hasAuction() }
            val auctionOrders = notificationCenter().findByTag("AUCTION")
            if ((needEditOrder == null) && (auctionOrders != null))
                notificationCenter().hideHeadsUp()
        } else {
            stopService()
        }

        // Hidden orders are filtered out here, and updateWearTrips filters them again.
        updateWearTrips(ordersList?.filter { !it.isHidden() })
    }

    private fun updateWearTrips(onlyOrders: List<Status>?) {
        // A null list sends nothing, while an empty list sends an empty trip list; stopService
        // uses the empty list.
        if (onlyOrders == null)
            return

        val data = mutableListOf<WearTrip>()

        onlyOrders.forEach { status ->
            if (!status.isHidden()) {
                // Each order is built inside its own runCatching, so an order that throws is left
                // out and the rest are still sent.
                runCatching {
                    val actions = mutableListOf<String>()
                    status.routePoints().forEach { pointObj ->
                        if (pointObj != null) {
                            val city = dataProvider().getSelectedCity()
                            val shortNameFromObj = pointObj.shortAddress(city?.cityId())
                            // Each non-null route point becomes its short address for the selected
                            // city, or "" when it has none.
                            actions.add(shortNameFromObj ?: "")
                        }
                    }
                    val features = mutableListOf<WearTripFeature>()
                    if (status.needConfirmDriver()) {
                        features.add(WearTripFeature.NeedConfirmDriver())
                    }
                    if (status.needExtendWaiting()) {
                        features.add(WearTripFeature.NeedСontinueSearch())
                        features.add(WearTripFeature.CancelTrip())
                    }
                    // No plate image is drawn when the order has no plate or when the device
                    // manufacturer is reported as "huawei".
                    val carImage = if ((status.plate() == null) || (DeviceInfo.instance().manufacturer() == "huawei")) {
                        null
                    } else {
                        val car = pictureCache().getPicture(status.plate()?.imageUrl(), PictureType.PRIMARY)

                        PlateBitmapUtils.drawPlatePieces(applicationContext, car, 12, status.plate()!!, 0.5f)
                    }
                    // Orders that need confirmation prefer confirmDriverText over the status
                    // description. A non-empty notice is prepended as HTML, followed by two line
                    // breaks.
                    var description = if (status.needConfirmDriver()) (status.confirmDriverText()
                            ?: status.statusDescription(this@TrackingService)) else status.statusDescription(this@TrackingService)
                    if (status.notice()?.isNotEmpty() == true) {
                        description = status.noticeHtml() + "<br/><br/>" + description
                    }
                    // The bitmap is compressed to PNG and then recycled. When there is no image,
                    // the stream is empty and the result is an empty array, not null; the result
                    // is null only if compression throws.
                    val carImageBytes = runCatching {
                        ByteArrayOutputStream().apply {
                            carImage?.compress(Bitmap.CompressFormat.PNG, 100, this)
                            carImage?.recycle()
                        }.toByteArray()
                    }.getOrNull()
                    data.add(
                            WearTrip(
                                    status.orderId(),
                                    description ?: "",
                                    Pair(carImageBytes, status.carInfo()),
                                    actions,
                                    status.summary() ?: "",
                                    features.toList(),
                                    LocaleSettings.instance().locale()
                            )
                    )
                }
            }
        }

        wearManager.sendTrips(data)
    }

    /**
     * Null or empty messages are ignored. The same string resource is used as both the data path
     * and the key.
     */
    private fun sendWearToast(msg: String?) {
        msg?.takeIf { it.isNotEmpty() }?.let {
            val dataClient = Wearable.getDataClient(applicationContext)
            val path = applicationContext.getString(R.string.wear_path_toast)
            val request = PutDataMapRequest.create(path)
            request.dataMap.putString(applicationContext.getString(R.string.wear_path_toast), it)

            // A changing entry makes the wearable receive the same message again
            request.dataMap.putString(UniqueKey.next().toString(), UniqueKey.next().toString())
            dataClient.putDataItem(request.asPutDataRequest())
        }
    }

    /**
     * Rebuilds only when the content differs from currentNotification, app visibility has changed,
     * or forceUpdate is set. Otherwise it only records the current visibility.
     */
    private fun processNotification(notification: Notification2, forceUpdate: Boolean) {
        val isForeground = ThreadUtils.isAppVisible(applicationContext)

        // Hold on, avoid system spam
        if (notification != currentNotification || lastForeground != isForeground || forceUpdate) {
            // True when an earlier notification existed and its status differs from the new one;
            // this is what triggers a status-change alert.
            val mustClearNotification = currentNotification?.let {
                notification.status != currentNotification?.status
            } ?: false

            // Example: the previous status was DRIVER_SET, which is always active, and the new one
            // is ENTERED, so the alert for getting into the car fires.
            val changeToInsideCar = currentNotification != null && isActiveTripStatus(currentNotification?.status) && "ENTERED" == notification.status
            // A copy is stored so later changes to the caller's object do not affect the next
            // comparison.
            currentNotification = notification.copy()

            // Creating status notification
            val sampleNotification = NotificationBuilder.build(
                applicationContext,
                !trackingServicePresenter.isSilentMode(),
                notification.title ?: "",
                notification.subtitle ?: "",
                notification.carInfo,
                notification.plate,
                pictureCache().getPicture(notification.plate?.imageUrl(), PictureType.PRIMARY),
                null,
                null,
                notification.contentIntent,
                null,
                null,
                if (notification.isCallStyle && !isForeground) ArrayList<NotificationAction>() else notification.actions,
                "0",
                null,
                null,
                null,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU,
                null,
                null
            )
            if (sampleNotification != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Before TIRAMISU, the flags that prevent dismissal are added by hand to the
                    // ongoing notification.
                    sampleNotification.flags = sampleNotification.flags or Notification.FLAG_FOREGROUND_SERVICE or Notification.FLAG_NO_CLEAR
                }
                // Reuses id 42, the id passed to every startForeground call, so this replaces the
                // placeholder or the previous status in place.
                startForeground(42, sampleNotification)
            }

            if (notification.isCallStyle && !isForeground) {
                val call = notification.headsUp
                // The heads-up goes on channel "2" with the headsUp pair as its text. Its second
                // intent is dropped while a phone call is active.
                val sampleCall = NotificationBuilder.build(
                    applicationContext,
                    false,
                    call?.first ?: "",
                    call?.second ?: "",
                    notification.carInfo,
                    notification.plate,
                    pictureCache().getPicture(notification.plate?.imageUrl(), PictureType.PRIMARY),
                    null,
                    null,
                    notification.contentIntent,
                    if (!callActive.get()) notification.actionIntent else null,
                    null,
                    notification.actions,
                    "2",
                    null,
                    null,
                    NotificationCompat.CATEGORY_CALL,
                    false,
                    null,
                    vibrationPattern
                )
                sampleCall?.also { notificationCenter().show(it) }
            } else {
                notificationCenter().hideHeadsUp()

                // Alert only when the status changed
                if (changeToInsideCar || mustClearNotification) {
                    notification.markShown()
                    val callNotification = NotificationBuilder.build(
                        applicationContext,
                        false,
                        notification.title ?: "",
                        notification.subtitle ?: "",
                        notification.carInfo,
                        notification.plate,
                        pictureCache().getPicture(notification.plate?.imageUrl(), PictureType.PRIMARY),
                        null,
                        null,
                        notification.contentIntent,
                        notification.actionIntent,
                        null,
                        notification.actions,
                        "1",
                        OfferNotifier.soundUri(applicationContext, OfferNotifier.NotificationType.MESSAGE),
                        null,
                        NotificationCompat.CATEGORY_ALARM,
                        false,
                        null,
                        vibrationPattern
                    )
                    if (callNotification != null) {
                        // During a phone call with an active-trip status, the alert is shown with
                        // a 15000 ms value and the method returns early, after first recording
                        // visibility.
                        if (callActive.get() && isActiveTripStatus(currentNotification?.status)) {
                            notificationCenter().showAlert(callNotification, 15000L)
                            lastForeground = isForeground
                            return
                        }
                        if (changeToInsideCar) {
                            notificationCenter().showAlert(callNotification)
                        } else if (mustClearNotification) {
                            // A change to DRIVER_SET always alerts. Other status changes alert
                            // only when accessibility services are enabled.
                            if (notification.status == "DRIVER_SET") {
                                notificationCenter().showAlert(callNotification)
                            } else {
                                val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
                                if (am?.isEnabled == true) {
                                    notificationCenter().showAlert(callNotification)
                                }
                            }
                        } else {
                            notificationCenter().hideStatusAlert()
                        }
                    }
                }
            }
        }
        lastForeground = isForeground
    }

    private fun updateWearableStatus() {
        // Runs on the IO dispatcher; any exception leaves callActive false.
        launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> callActive.set(false) }) {
            // A call is active when the phone state is readable and the phone is not idle
            if (ThreadUtils.hasReadPhoneStatePermission(applicationContext) == true) {
                val idle = ThreadUtils.isPhoneIdle(applicationContext)
                callActive.set(idle == false)
            } else callActive.set(false)
        }
    }

    /**
     * Counts as hidden when the app is in the background or the top activity's name does not
     * contain "TripActivity", compared case-insensitively.
     */
    private fun isTripScreenHidden(): Boolean {
        return !ThreadUtils.isAppInForeground(applicationContext) || !ThreadUtils
                .topActivityName(applicationContext).contains(TripActivity::class.simpleName.toString(), ignoreCase = true)
    }

    private fun registerActivityCallbacks() {
        // Any failure, including a failed cast to Application, is reported instead of thrown.
        try {
            (applicationContext as Application)
                .registerActivityLifecycleCallbacks(activityStateHolder)
        } catch (t: Throwable) {
            Logger.report(t)
        }
    }

    private fun unregisterActivityCallbacks() {
        try {
            (applicationContext as Application)
                .unregisterActivityLifecycleCallbacks(activityStateHolder)
        } catch (t: Throwable) {
            Logger.report(t)
        }
    }

    /**
     * Works in seconds, starting from 600. The shortest arrival time of at most 600 s among orders
     * that are neither finished nor in progress wins, plus 60. Examples: "3" gives 180 + 60 =
     * 240000 ms. "15" or "10" leaves 600, which becomes 60000 ms once waitExtensions > 0. A
     * non-numeric or negative value leads to 0 + 60.
     */
    private fun computeRefreshDelay(): Long {
        var delay: Long = 600
        OrdersHelper.activeOrders(trackingServicePresenter.currentOrders()).forEach {
            if (it?.isFinished() == false && !it.isInProgress()) {
                it.arrivalMinutes()?.also {
                    val minutes = try {
                        // An arrival time that does not parse counts as 0 minutes, which gives the
                        // shortest interval.
                        it.toInt() * 60
                    } catch (_: Throwable) {
                        0
                    }
                    if ((minutes <= 10 * 60) && (minutes < delay)) {
                        delay = minutes.toLong()
                    }
                }
            }
        }
        if (delay < 0) {
            delay = 0
        }
        if (delay != 600L) {
            delay += 60
        } else if (waitExtensions > 0) {
            delay = 60
        }
        return delay * 1000L
    }

    /**
     * Called on a bound instance from start(). On O and later it starts itself as a foreground
     * service and immediately calls startForeground, which meets that call's requirement. On older
     * versions it does nothing.
     */
    fun startInForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this@TrackingService, Intent(this@TrackingService, TrackingService::class.java))
            startForeground(42, dummyNotification())
        }
    }

    override fun onLocationStateChanged(state: LocationState, data: Any?) {}

    /**
     * Either way, old alerts are cleared. On reconnect, the web socket reconnects with the user's
     * phone, and the outage clock and poll state reset. On loss, an ongoing no-connection
     * notification is posted.
     */
    override fun onNetworkStateChanged(connected: Boolean) {
        notificationCenter().hideHeadsUp()
        notificationCenter().hideStatusAlert()
        if (connected) {
            webSocketService().connect(dataProvider().getCountries(),
                    null,
                    dataProvider().getCurrentUser().phone ?: "", true)
            disconnectedSince = 0
            pollDelay = 0
            waitExtensions = 0
            handler?.removeCallbacks(pollRunnable)
        } else {
            disconnectedSince = System.currentTimeMillis()

            val msg = getString(R.string.no_network_connection)
            val err = getString(R.string.error_connection_message)
            val mainPi = createMainActivityIntentPending()
            val trackPi = createMainActivityIntentPending()
            // Reusing the current status keeps the status unchanged, so processNotification raises
            // no alert; "no_connection" is used only when nothing was posted yet.
            val startWear = currentNotification?.status ?: "no_connection"
            val actions = ArrayList<NotificationAction>()
            processNotification(Notification2(msg, err, null, null, mainPi, trackPi, startWear, actions), false)
        }
    }

    /**
     * Without an explicit id, the only active order's id is used; with zero or several active
     * orders, no ride id is passed.
     */
    private fun createMainActivityIntentPending(firstOrderId: Long? = null): PendingIntent {
        var orderId = firstOrderId

        if (orderId == null) {
            val onlyOrders = OrdersHelper.activeOrders(trackingServicePresenter.currentOrders())
            if (onlyOrders.size == 1) {
                orderId = onlyOrders.getOrNull(0)?.orderId()
            }
        }
        return createMainActivityIntent(orderId, null)
    }

    private fun createMainActivityIntent(firstOrderId: Long?, extra: String?): PendingIntent {
        // Without an extra, all main-screen intents share request code 0. Because of
        // FLAG_UPDATE_CURRENT, they resolve to one PendingIntent carrying the most recent ride_id.
        val id = extra?.hashCode() ?: 0
        val intent = Intent(this, MainActivityV2::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("from_tracking_service", true)
        intent.putExtra("ride_id", firstOrderId)
        extra?.let {
            intent.putExtra(it, true)
        }

        return PendingIntent.getActivity(this, id, intent, PendingIntentFlags.getImmutableFlag() or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createEditOrderAction(firstOrderId: Long): NotificationAction {
        val icon = R.drawable.ic_chevron_small_right
        val title = getString(R.string.EditOrder)
        val pendingIntent = createMainActivityIntent(firstOrderId, "open_edit_order_extra")
        return NotificationAction(icon, title, pendingIntent)
    }

    /**
     * Converts HTML to plain text; on N and later the legacy parsing mode is requested explicitly.
     */
    private fun fromHtml(html: String): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            Html.fromHtml(html).toString()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // On O and later the placeholder is posted again if notification 42 is not showing, since
        // every startForegroundService call needs a startForeground call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !NotificationBuilder.isNotificationShown(this, 42)) {
            startForeground(42, dummyNotification())
        }

        // The first start attaches and initializes the presenter, then continues on the main
        // dispatcher once the init job completes. If the presenter is not a Presenter, or is
        // already initialized, processing continues at once.
        if ((trackingServicePresenter as? Presenter<TripsCallback>)?.isInitialized() == false) {
            (trackingServicePresenter as? Presenter<TripsCallback>)?.attach(this, this)
            val job = (trackingServicePresenter as? Presenter<TripsCallback>)?.initialize(this, intent)
            job?.invokeOnCompletion {
                launch(Dispatchers.Main) {
                    processOnStart(intent)
                }
            }
        } else {
            processOnStart(intent)
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    private fun processOnStart(intent: Intent?) {
        if (!started) {
            started = true
            // The one-time setup order matters: the handler must exist before the network
            // callbacks and onOrdersUpdated can post to it or pass isServiceRunning.
            handlerThread = HandlerThread("TrackingService_HT").also { it.start() }

            val looper = handlerThread?.looper
            handler = if (looper != null) Handler(looper) else Handler()
            launch(CoroutineExceptionHandler { _, _ -> }) {
                networkManager().register(this@TrackingService)
            }

            // Applies the current network state right away, which either resets the poll state or
            // posts the offline notification.
            onNetworkStateChanged(networkManager().isConnected())

            launch {
                locationCenter.addListener(this@TrackingService)
                locationCenter.startUpdates()
            }

            trackingServicePresenter.onServiceStarted()

            kotlin.runCatching {
                val callHolder = applicationContext.getSystemService(TELEPHONY_SERVICE) as? TelephonyManager
                callHolder?.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
            }

            registerActivityCallbacks()
        }

        // Refreshes from cached orders only when the intent was not an action; while offline, the
        // offline notification is shown instead.
        if (!processIntent(intent)) {
            if (isNetworkAvailable()) {
                onOrdersUpdated(trackingServicePresenter.currentOrders())
            } else {
                onNetworkStateChanged(isNetworkAvailable())
            }
        }
        // Every start posts a check for 10 s later that stops the service if it is not running or
        // has no active orders, and otherwise forces a repost of the current notification.
        handler?.postDelayed({
            runCatching {
                if (isServiceRunning()) {
                    if (OrdersHelper.activeOrders(trackingServicePresenter.currentOrders()).isEmpty()) {
                        stopService()
                    } else {
                        currentNotification?.let { processNotification(it, true) }
                    }
                } else {
                    stopService()
                }
            }
        }, 10000L)
    }

    /**
     * Safe to call repeatedly. Unregistering and the wear and companion updates run on every call,
     * but the teardown inside `started` runs once per cycle.
     */
    private fun stopService() {
        trackingServicePresenter.onServiceStopped()
        launch(CoroutineExceptionHandler { _, _ -> }) {
            networkManager().unregister(this@TrackingService)
            wearManager.unregisterReceiver(this@TrackingService)
        }
        kotlin.runCatching {
            val callHolder = applicationContext.getSystemService(TELEPHONY_SERVICE) as? TelephonyManager
            callHolder?.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
        }
        unregisterActivityCallbacks()
        if (started) {
            started = false
            handler?.removeCallbacks(scheduleWaitRunnable)
            handler?.removeCallbacks(scheduleExtendRunnable)
            handler?.removeCallbacks(pollRunnable)
            // Callbacks are removed before the thread quits so that no runnable runs during
            // teardown.
            handler?.removeCallbacksAndMessages(null)
            if (soundManager.currentType() == OfferNotifier.NotificationType.DRIVER_WAIT) {
                soundManager.stop()
            }
            scheduledRunnables.clear()
            pollDelay = 0L
            waitExtensions = 0
            disconnectedSince = 0L
            locationCenter.removeListener(this)
            notificationCenter().hideHeadsUp()
            notificationCenter().hideStatusAlert()
            handlerThread?.interrupt()
            handlerThread?.quit()
            // The VoIP interactor is shut down only when no activity is started.
            if (ThreadUtils.startedActivitiesCount(this) == 0) {
                voipInteractor.shutdown()
            }
            stopForeground(true)
            stopSelf()
        }
        updateWearTrips(ArrayList())
        // Updates the companion state and, when it says the service is running and no start is
        // pending, asks the system to stop it.
        stop(applicationContext)
    }

    companion object {
        @Volatile
        private var state = State.STOPPED

        /**
         * In Android's vibration format: no initial delay, then alternating 300 ms on and 300 ms
         * off.
         */
        private val vibrationPattern = longArrayOf(0L, 300L, 300L, 300L, 300L)

        /**
         * STOPPING counts as running. This keeps start() from launching a second instance while a
         * stop is still pending, and lets stop() still act on it.
         */
        @Synchronized
        fun isRunning(context: Context?): Boolean {
            return when (state) {
                State.STARTING, State.STARTED -> ServiceUtils.isServiceRunning(context, TrackingService::class.java)
                State.STOPPING -> true
                else -> false
            }
        }

        /**
         * On S and later, a start is attempted only while the app is in the foreground. The return
         * value reports whether a start was attempted, not whether it succeeded.
         */
        @Synchronized
        fun start(context: Context?): Boolean {
            var started = false
            if (context != null) {
                started = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (!isRunning(context) && ThreadUtils.isAppInForeground(context))
                } else {
                    !isRunning(context)
                }

                if (started) {
                    state = State.STARTING
                    val intent = Intent(context, TrackingService::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On O and later, the service is bound so that it can promote itself
                        // through startInForeground. The binding is dropped at once in
                        // onServiceConnected, and startForegroundService is used only if binding
                        // throws.
                        try {
                            // The bound service moves itself to the foreground
                            context.bindService(intent, object : ServiceConnection {
                                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                                    (service as? TrackingBinder)?.getService()?.startInForeground()
                                    context.unbindService(this)
                                }

                                override fun onServiceDisconnected(name: ComponentName?) {}
                            }, Context.BIND_AUTO_CREATE)
                        } catch (throwable: Throwable) {
                            throwable.printStackTrace()
                            ContextCompat.startForegroundService(context, intent)
                        }
                    } else {
                        context.startService(intent)
                    }
                }
            }
            return started
        }

        @Synchronized
        fun stop(context: Context?) {
            if (context != null && isRunning(context)) {
                when (state) {
                    // A stop during STARTING becomes STOPPING, which onCreate handles by tearing
                    // down immediately. Only a STARTED service is actually stopped here.
                    State.STARTING, State.STOPPING -> state = State.STOPPING
                    else -> {
                        state = State.STOPPED
                        context.stopService(Intent(context, TrackingService::class.java))
                    }
                }
            }
        }
    }
}
