/*
 * Gives a RecyclerView adapter a coroutine scope tied to attachment. Coroutines launched from a
 * subclass run on the main dispatcher under a supervisor job, which is cancelled on detach and
 * replaced on the next attach.
 */
package app.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

@Suppress("DuplicatedCode")
abstract class CoroutineScopeAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>(), CoroutineScope {

    private var mJob: Job = SupervisorJob()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Cancel the old job before swapping it, so coroutines from an earlier attachment stop. A
        // cancelled job cannot start new children, which is why a fresh one follows.
        mJob.cancel()
        mJob = SupervisorJob()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mJob.cancel()
    }

    /**
     * Rebuilt from the current mJob on every read, so launches after a reattach use the new job.
     */
    override val coroutineContext: CoroutineContext
        get() = mJob + Dispatchers.Main + CoroutineErrorHandler(CoroutineExceptionHandler)

    /**
     * Uncaught failures of launched coroutines are printed instead of reaching the default
     * handler. Under the supervisor job, one child's failure leaves its siblings running.
     */
    private class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }
}
