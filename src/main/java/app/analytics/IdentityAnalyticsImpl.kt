/*
 * Logs identity verification events, but only once the user's identity has been loaded from
 * UserIdentityRepository. Until awaitResult stores that identity, runWhenReady puts each event
 * into pendingTasks as a closure. Once it is stored, the queued closures run in arrival order.
 * Step-based events look up the item at the given step in identity.items() to get its type and
 * code, and missing values become empty strings.
 */
package app.analytics

import android.content.Intent
import analytics.AnalyticsTracker
import app.data.UserIdentityRepository
import app.extensions.isTrue
import app.model.PhotoValidationResult
import app.model.UserIdentity
import com.google.firebase.storage.StorageException
import java.util.Vector

/**
 * Event names used by the callbacks below. Several callbacks share one name and differ only by
 * their parameters.
 */
private const val EVENT_INFO_CLICK = "bUserIdentityMain"
private const val EVENT_INFO_PHOTO_UPLOADED = "sPhotoUploadedToFB"
private const val EVENT_INFO_PHOTO_VALIDATED = "sPhotoValidated"
private const val EVENT_INFO_ELEMENT_OPEN = "bUserIdentityElement"
private const val EVENT_INFO_OPEN = "pUserIdentityOpen"

class IdentityAnalyticsImpl(val analytics: AnalyticsTracker,
                            private val identityRepository: UserIdentityRepository)
    : TripFlowCallbacks {


    /**
     * Stays null until awaitResult completes. While it is null, every callback is deferred instead
     * of logged.
     */
    private var identity: UserIdentity? = null

    /**
     * A Vector, so callbacks that add tasks from different threads do not corrupt the list while
     * it is growing.
     */
    private val pendingTasks = Vector<() -> Unit>()

    /**
     * Runs the queued closures first and clears the list afterwards, so no deferred event is lost
     * before it runs. Each deferred event fires once.
     */
    private fun runPendingTasks() {
        pendingTasks.forEach { task -> task() }
        pendingTasks.clear()
    }

    // Events are queued until the identity has been loaded
    private fun runWhenReady(task: () -> Unit) {
        if (identity == null) {
            pendingTasks.add {task()}
        } else task()
    }

    /**
     * Must be called for any queued event to be sent. If loadIdentity returns null, the queued
     * events still run, with empty type and code values, and later callbacks go back to being
     * queued.
     */
    override suspend fun awaitResult() {
        identity = identityRepository.loadIdentity()
        runPendingTasks()
    }

    override fun onIntent(intent: Intent?) {
        runWhenReady {
            analytics.logEventWithParam(EVENT_INFO_OPEN, "trigger",
                    intent?.getStringExtra("extraTrigger"))
        }
    }

    /**
     * Logs the same event as onStepChanged but adds the topic as source, with an empty string when
     * the topic is null.
     */
    override fun onMessageShown(step: Int, topic: String?) {
        runWhenReady {
            val info = identity?.items()?.get(step)
            val code = info?.type()?.value() ?: ""
            val infoId = info?.code()?.value()
            analytics.logEventWithParams(EVENT_INFO_ELEMENT_OPEN,
                    mapOf("type" to code, "code" to (infoId ?: ""), "source" to (topic ?: "")))
        }
    }

    override fun onStepChanged(step: Int) {
        runWhenReady {
            val info = identity?.items()?.get(step)
            val code = info?.type()?.value() ?: ""
            val infoId = info?.code()?.value()
            analytics.logEventWithParams(EVENT_INFO_ELEMENT_OPEN,
                    mapOf("type" to code, "code" to (infoId ?: "")))
        }
    }

    override fun onRetry() {
        runWhenReady {
            analytics.logEventWithParams(EVENT_INFO_CLICK, mapOf("code" to "done"))
        }
    }

    override fun onDone() {
        runWhenReady {
            analytics.logEventWithParams(EVENT_INFO_CLICK, mapOf("code" to "close"))
        }
    }

    override fun onCancel() {
        runWhenReady {
            analytics.logEventWithParams(EVENT_INFO_CLICK, mapOf("code" to "skip"))
        }
    }

    /**
     * Status is success whenever error is null. Only a StorageException contributes an error
     * value; any other throwable logs an empty error.
     */
    override fun onError(route: UserIdentity.Item.Code?, error: Throwable?) {
        runWhenReady {
            val infoId = route?.value() ?: ""
            val status = if (error == null) "success" else "failure"
            val errMsg = if (error is StorageException) error.f().toString() else ""
            analytics.logEventWithParams(EVENT_INFO_PHOTO_UPLOADED,
                    mapOf("code" to infoId, "status" to status, "error" to errMsg))
        }
    }

    /**
     * A flag is filled only when the item defines that check. For example, an item with non-empty
     * texts, no face check and textValid() false logs text "0" and face "".
     */
    override fun onRouteResult(route: UserIdentity.Item?, result: PhotoValidationResult) {
        runWhenReady {
            val infoId = route?.code()?.value() ?: ""
            val hasText = route?.check()?.texts()?.isNotEmpty() ?: false
            val text = if (hasText) (if (result.textValid()) "1" else "0") else ""
            val hasFace = route?.check()?.face().isTrue()
            val face = if (hasFace) (if (result.faceValid()) "1" else "0") else ""
            analytics.logEventWithParams(EVENT_INFO_PHOTO_VALIDATED,
                    mapOf("code" to infoId, "text" to text, "face" to face))
        }
    }
}
