/*
 * Keeps per-screen argument bundles in memory and starts activities for a small fixed set of
 * screen names. openScreen stores or clears a bundle that getScreenData later returns, and
 * navigateTo also records bundles for LOGIN and MAIN before launching. Each launch runs as a
 * coroutine on the main dispatcher and is tracked per screen, so a newer navigation to the same
 * screen cancels one that has not run yet.
 */
package app.interactor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.profile.RequiredProfileActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class NavigateInteractorImpl(
    private val context: Context
) : ScreenNavigator {

    /**
     * A later bundle for the same screen replaces the earlier one.
     */
    private val screenArgs = LinkedHashMap<String, Bundle?>()
    private val pendingJobs = ConcurrentHashMap<String, Job>()

    override fun openScreen(screen: String, bundle: Bundle?) {
        // A null bundle removes any stored arguments instead of storing null.
        if (bundle != null) {
            screenArgs[screen] = bundle
        } else {
            closeScreen(screen)
        }
    }

    override fun getScreenData(screen: String): Bundle? {
        return screenArgs[screen]
    }

    override fun replaceScreen(screen: String, bundle: Bundle?) {
        // Unlike openScreen, this starts the screen rather than only recording its arguments.
        navigateTo(activity = null, screen = screen, bundle = bundle)
    }

    override fun closeScreen(screen: String) {
        screenArgs.remove(screen)
    }

    fun navigateTo(activity: Activity?, screen: String, bundle: Bundle?) {

        // Cancels a launch for this screen that has not started yet, so repeated calls open the
        // activity for the latest request only.
        pendingJobs[screen]?.cancel()
        pendingJobs.remove(screen)

        val intent = when (screen) {
            "REQUIRED_PROFILE" -> {
                // Here the bundle travels in the intent and is not kept in screenArgs.
                RequiredProfileActivity.createIntent(context, bundle)
            }
            "LOGIN" -> {
                screenArgs[screen] = bundle
                LoginActivity.createIntent(context)
            }
            "MAIN" -> {
                screenArgs[screen] = bundle
                Intent(context, MainActivityV2::class.java)
            }
            else -> {
                // Unknown screen names start nothing and leave pendingJobs without an entry.
                null
            }
        }

        if (intent != null) {
            // NEW_TASK is needed because the context need not be an activity; REORDER_TO_FRONT
            // brings an existing instance forward instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
            pendingJobs[screen] = GlobalScope.launch(Dispatchers.Main + NavigateExceptionHandler()) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Installed on each launch so an exception from startActivity does not reach GlobalScope's
     * default handler.
     */
    class NavigateExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Failures while starting the screen are ignored.
        }
    }
}
