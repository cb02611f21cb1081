/*
 * Base presenter that holds a weak reference to its view and a coroutine scope, both set by
 * attach. attach must run before getString, withView or launchWithView, because ref and scope are
 * lateinit. withView switches to the main dispatcher, waits for the view and cancels the block if
 * the view is no longer alive. launchWithView runs the same steps in a new coroutine of the given
 * scope.
 */
package com.priravik.priravik.feature.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.extensions.WeakHolder
import app.extensions.weakHolder

abstract class Presenter<V : BaseViewContract> {

    protected lateinit var ref: WeakHolder<V>
    protected lateinit var scope: CoroutineScope

    /**
     * isInitialized and the default initJob and initialize all read this job.
     */
    protected var job: Job

    init {
        // The job starts out already completed
        val completedJob = Job()
        // The job is completed at once so that isInitialized is true before any work starts.
        completedJob.complete()
        job = completedJob
    }

    open fun initJob(): Job = job

    open fun attach(view: V, scope1: CoroutineScope) {
        this.ref = weakHolder(view)
        this.scope = scope1
    }

    suspend fun getString(resId: Int): String {
        // Any failure, a dead view or a missing context gives an empty string.
        return try {
            ref.awaitValue()
                ?.takeIf { it.isAlive }?.hostContext?.getString(resId) ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    open fun <V : BaseViewContract> initialize(view: V?, params: Any?): Job = job

    open fun isInitialized(): Boolean = job.isCompleted

    suspend fun withView(scope: CoroutineScope, block: suspend V.() -> Unit) {
        withContext(Dispatchers.Main) {
            val view = ref.awaitValue()
            if (!view.isAlive) throw CancellationException()
            block(view)
        }
    }

    fun launchWithView(s: CoroutineScope, block: suspend V.() -> Unit) {
        s.launch {
            withView(this@launch, block)
        }
    }
}
