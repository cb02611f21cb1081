package com.priravik.priravik

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.trip.TripActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import kotlinx.coroutines.runBlocking
import server.driverAsksToConfirm
import server.driverSays
import server.offer
import java.time.Duration

/**
 * The host's part for the start command and the start-flow test: starts the launcher activity, follows every
 * activity a screen starts (the one below pauses and stops), hands a finished screen's result to the one below,
 * keeps the app's task showing the top activity, runs the app's services, and performs screen steps:
 * `tap:<view id or text>`, `type:<view id or hint>=<text>` (`{code}`: the last login code the stand-in sent),
 * `wait:<ms>` (main looper and real time), `wait:<view id or text>` (until it shows, 15 s at most), `back`; and the
 * stand-in server's part for the latest trip: `server:step` (moves it on), `server:says=<text>` (its driver writes in the
 * chat), `server:offer=<driver>` (a driver's auction offer), `server:confirm=<text>` (the waiting driver asks the rider).
 */
class AppHost(private val app: Application) {

    lateinit var current: Activity
        private set

    /** The started activities (the launcher first) with the intent each was started by. */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent>>()

    /** The started services by class; the connections seen, and the starts delivered. */
    private val services = HashMap<String, ServiceController<out Service>>()
    private val connections = HashSet<ServiceConnection>()
    private var startId = 0

    fun launch() {
        // The app's content providers start with it: androidx.startup's starts ProcessLifecycleOwner, which then
        // follows the activities. (Its state is static: a later test in the same sandbox finds it attached before.)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // Material's snackbar queue is static as well: a snackbar the last test left showing (its screens never closed,
        // its timeout dropped with the looper's queue) would stay current, and the first new one would wait behind it,
        // held only weakly, and be lost if collected meanwhile. A new start has none.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").let { manager ->
            val queue = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
            listOf("currentSnackbar", "nextSnackbar").forEach { manager.getDeclaredField(it).apply { isAccessible = true }.set(queue, null) }
        }
        // a bind creates the app's service and hands over its binder
        System.setProperty("robolectric.bindRealServices", "true")
        // the device is online, as a phone on a network reports it
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw AssertionError("no MAIN/LAUNCHER activity in the manifest"))
    }

    /** From the launcher to the main screen (or [until]) as a new rider: permission pages skipped, the sent code, the required name. */
    fun startAsNewRider(phone: String, name: String = "Ann", until: String = "MainActivityV2") {
        launch()
        repeat(3) { step("back") }
        // the phone field listens once the country list has loaded
        waitUntil("the phone step") {
            step("type:et_phone=+$phone")
            find("btn_next").isShown
        }
        step("tap:btn_next")
        waitUntil("the code step") { find("pv_code").isShown }
        step("type:pv_code={code}")
        waitUntil("the required name") { find("Your name").isShown }
        listOf("tap:Your name", "type:First name=$name", "tap:OK", "tap:bContinue").forEach(::step)
        waitUntil(until) { current.javaClass.simpleName == until }
    }

    /**
     * As a new rider, orders from the form (pickup and destination by search, [choices] before the order button),
     * answers the carrier's terms and waits for the trip screen; the server's trip.
     */
    fun orderFromTheForm(phone: String, choices: List<String> = emptyList()): server.Trip {
        startAsNewRider(phone)
        search("Station", "Central Station")
        search("Airport", "Airport Departures")
        (choices + listOf("tap:bCreateOrder", "wait:Attention", "tap:Next")).forEach(::step)
        waitUntil("the trip screen") { current is TripActivity }
        return StandIn.server.backend.tripsOf(phone).single()
    }

    /** The form's Address opens the search, where the rider types [query] (again, if the bar missed it) and picks [place]. */
    private fun search(query: String, place: String) =
        listOf("wait:Address", "tap:Address", "wait:search_bar", "type:search_bar=$query", "wait:$place", "tap:$place").forEach(::step)

    fun step(step: String) {
        println("> $step")
        perform(step)
    }

    // the query last typed into the address search's bar: a wait for its result types it again every 2 s, as the rider
    // would when the bar missed it
    private var searchQuery: String? = null

    private fun perform(step: String) {
        val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        if (verb != "wait") searchQuery = null
        when (verb) {
            // a touch goes to the view, or to the first one around it that takes clicks, or inside it
            "tap" -> find(arg).let { v ->
                val around = generateSequence(v) { it.parent as? View }
                // a row of a list (a dialog's choices) is picked through its list
                val row = around.firstOrNull { it.parent is AdapterView<*> }
                val list = row?.parent as? AdapterView<*>
                if (list != null) list.getPositionForView(row).let { list.performItemClick(row, it, list.getItemIdAtPosition(it)) }
                else (around.firstOrNull { it.isClickable } ?: all(v).firstOrNull { it.isClickable && it.isShown } ?: v).performClick()
            }
            "type" -> arg.split('=', limit = 2).let { (id, text) ->
                // the rider touches the field first
                (find(id) as TextView).apply { requestFocus() }.text = text.replace("{code}", StandIn.server.backend.codes.values.lastOrNull()?.code ?: "")
                if (id == "search_bar") searchQuery = text
            }
            // the looper's time and as much real time, for the work on background threads; or until a view shows
            "wait" -> arg.toIntOrNull()?.let { ms ->
                repeat((ms / 100).coerceAtLeast(1)) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(100)
                }
            } ?: searchQuery.let { query ->
                var polls = 0
                waitUntil(arg) {
                    runCatching { find(arg).isShown }.getOrDefault(false) || run {
                        if (query != null && ++polls % 20 == 0) perform("type:search_bar=$query")
                        false
                    }
                }
            }
            "back" -> current.onBackPressed()
            "server" -> StandIn.server.backend.let { backend ->
                val trip = backend.trips.values.maxByOrNull { it.id } ?: throw IllegalStateException("no trip for $step")
                val text = arg.substringAfter('=', "")
                when (arg.substringBefore('=')) {
                    "step" -> StandIn.server.stepTrip(trip.id)
                    "says" -> backend.driverSays(trip.id, text)
                    "offer" -> runBlocking { backend.offer(trip.id, text) }
                    "confirm" -> runBlocking { backend.driverAsksToConfirm(trip.id, text) }
                    else -> throw IllegalArgumentException("unknown step $step")
                }
            }
            else -> throw IllegalArgumentException("unknown step $step")
        }
        settle()
    }

    /** The system's part on a configuration change: the top activity is made anew from its saved state. */
    fun recreate() {
        current = stack.last().first.recreate().get()
        markTop()
        settle()
    }

    /** Waits (as `wait` does) until [done] holds, 15 s at most. */
    fun waitUntil(what: String, done: () -> Boolean) {
        repeat(150) {
            if (runCatching(done).getOrDefault(false)) return
            perform("wait:100")
        }
        throw AssertionError("timed out: $what on ${current.javaClass.name}; shown: " +
            roots().flatMap(::all).filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text })
    }

    /** Starts the activity over the current one, which is paused and stopped; screens that finished meanwhile leave. */
    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val below = stack.lastOrNull()?.first?.takeUnless { it.get().isFinishing }
        // a single-top activity on top takes the intent itself, as does one on top brought to the front
        if (intent.flags and (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && below?.get()?.javaClass == cls) {
            below.newIntent(intent)
            return settle()
        }
        println("Starting ${cls.name}")
        below?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        below?.stop()
        stack.filter { it.first.get().isFinishing }.forEach { it.first.destroy() }
        stack.removeAll { it.first.get().isFinishing }
        current = controller.get()
        stack.add(controller to intent)
        markTop()
        settle()
    }

    /**
     * Lets the main looper run, then follows the activity the screen started, if any; a finished screen
     * hands its result to the one below it, which comes back.
     */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        runServices()
        val next = shadowOf(app).nextStartedActivity ?: shadowOf(current).nextStartedActivity
        if (next?.component != null) return start(next)
        if (current.isFinishing && stack.size > 1) {
            val (done, intent) = stack.removeAt(stack.size - 1)
            val below = stack.last().first
            current = below.get()
            println("Back to ${current.javaClass.name}")
            markTop()
            done.pause()
            shadowOf(current).receiveResult(intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent)
            below.restart().resume()
            done.stop().destroy()
            settle()
        }
    }

    /**
     * The system's part for the app's services (Robolectric binds them, and ends one at its last unbind): a start
     * creates the service unless it runs, delivers the start and lists the service as running; one that stopped
     * itself ends. Robolectric records each bind among the started services too: those are not starts.
     */
    private fun runServices() {
        val shadow = shadowOf(app)
        var binds = (shadow.boundServiceConnections + shadow.unboundServiceConnections).count(connections::add)
        generateSequence { shadow.nextStartedService }.toList().forEach { intent ->
            if (binds-- > 0 || app.packageManager.resolveService(intent, 0) == null) return@forEach
            val name = intent.component!!.className
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create() }
                .startCommand(0, ++startId)
        }
        services.values.removeAll { shadowOf(it.get()).isStoppedBySelf.also { stopped -> if (stopped) it.destroy() } }
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setServices(services.keys.map { ActivityManager.RunningServiceInfo().apply { service = ComponentName(app.packageName, it) } })
    }

    /** The system's part: the app's task shows which activity is on top. */
    private fun markTop() {
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
            baseActivity = stack.first().first.get().componentName
            topActivity = current.componentName
        })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
    }

    /** A view by id, shown text or hint, in the open dialogs first (the newest first), then on the screen. */
    fun find(idOrText: String): View {
        val id = app.resources.getIdentifier(idOrText, "id", app.packageName)
        return roots().firstNotNullOfOrNull { root ->
            (if (id != 0) root.findViewById<View>(id) else null)
                ?: all(root).firstOrNull { it is TextView && it.isShown && (it.text.toString() == idOrText || it.hint?.toString() == idOrText) }
        } ?: throw AssertionError("no view '$idOrText' on ${current.javaClass.name}")
    }

    fun roots(): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().mapNotNull { it.window?.decorView } + current.window.decorView

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
}
