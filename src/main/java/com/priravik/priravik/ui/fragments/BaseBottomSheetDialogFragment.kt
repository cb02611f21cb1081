/*
 * Gives bottom sheet fragments a coroutine context tied to their own lifecycle, a component that
 * injects them and supplies the view model factory, and lifecycle logging. onCreate creates the
 * job and runs injection, so the coroutine context and view model factory are usable only after
 * it. onDestroy cancels the job. Exceptions from coroutines run in this context reach
 * handlerException through CoroutineErrorHandler: ordinary exceptions go to onError, and anything
 * else is logged and sent to Crashlytics.
 */
package com.priravik.priravik.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.priravik.priravik.PriravikApplication
import com.priravik.priravik.di.components.BottomSheetComponent
import com.priravik.priravik.di.components.bottomSheetComponent
import com.priravik.priravik.di.modules.BottomSheetModule
import com.priravik.priravik.exceptions.UnhandledException
import com.priravik.priravik.feature.core.BaseView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import logging.Logger
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), BaseView {

    /**
     * Set in onCreate so that onDestroy cancels the job only when it was initialised, avoiding an
     * uninitialised lateinit access.
     */
    private var isCreated = false
    private lateinit var job: Job
    lateinit var component: BottomSheetComponent

    /**
     * Built anew on each read from the shared job, the main dispatcher and a fresh error handler,
     * so cancelling the job stops every coroutine started from it; reading it before onCreate
     * throws.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main + CoroutineErrorHandler(this)

    /**
     * Depends on injectDependencies having run in onCreate, otherwise component is still
     * uninitialised.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = component.viewModelFactory

    override fun onAttach(context: Context) {
        super.onAttach(context)

        Logger.log("com.priravik.priravik.fragments.bottom_sheet", "ON ATTACH FRAGMENT $this")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A SupervisorJob lets one child coroutine fail without cancelling its siblings.
        job = SupervisorJob()
        isCreated = true
        injectDependencies()

        Logger.log("com.priravik.priravik.fragments.bottom_sheet", "ON CREATE FRAGMENT $this")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        Logger.log("com.priravik.priravik.fragments.bottom_sheet", "ON CREATE VIEW FRAGMENT $this")
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isCreated) {
            job.cancel()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.log("com.priravik.priravik.fragments.bottom_sheet", "ON SAVE INSTANCE STATE FRAGMENT $this")
    }

    override fun onStop() {
        super.onStop()
        Logger.log("com.priravik.priravik.fragments.bottom_sheet", "ON STOP FRAGMENT $this")
    }

    /**
     * True only while the hosting activity is present and not finishing, and this fragment is
     * added and not being removed; with no activity it is false.
     */
    override fun isValidView(): Boolean {
        return activity?.let {
            !it.isFinishing &&
                    isAdded && !isRemoving
        } ?: kotlin.run {
            false
        }
    }

    /**
     * Overrides must still assign component, since the view model factory reads it.
     */
    open fun injectDependencies() {
        component = PriravikApplication.appComponent().bottomSheetComponent(
            BottomSheetModule(this))
        component.inject(this)
    }

    /**
     * Empty by default, so passed exceptions are dropped unless a subclass overrides it.
     */
    override fun onError(e: Exception?) {}

    private fun handlerException(
        context: CoroutineContext,
        throwable: Throwable
    ) {
        try {
            // Cancellations are not passed to onError and end up in the crash report below
            val exception = if (throwable !is CancellationException) throwable as? Exception else null

            // Throwables that are not Exceptions, and cancellations, are rethrown here so the
            // catch below logs and records them; an exception thrown by onError is caught there
            // too.
            exception?.also {
                onError(throwable as Exception)
            } ?: kotlin.run {
                throw throwable
            }

            return

        } catch (e: Throwable) {

            val ee = UnhandledException(this::class.java.name, e)
            Log.e(null, "[${Thread.currentThread().name}]", ee)

            // A failure while reporting is swallowed so the handler itself never throws.
            try {
                FirebaseCrashlytics.getInstance().recordException(ee)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Installed as the context's exception handler and forwards every exception to the owning
     * fragment.
     */
    private class CoroutineErrorHandler(private val fragment: BaseBottomSheetDialogFragment)
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            fragment.handlerException(context, exception)
        }

    }

    companion object
}
