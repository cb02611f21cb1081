/*
 * Turns auth state into one-shot UI events and a loading flag for the profile screen. requestLogin
 * and checkAuthentication branch on isLoggedIn and each emits a single event. logout sets the
 * loading flag, calls LogoutInteractor, then attaches LogoutCompletionHandler to the job returned
 * by getUserJob, which decides the final event. Every emission uses setValue on the main thread
 * and postValue from any other thread. isLogoutJobActive reports whether the most recently
 * captured job is still running.
 */
package com.priravik.priravik.feature.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import ui.controls.SingleLiveEvent
import app.extensions.BooleanUtils
import app.interactor.AuthRepository
import app.interactor.LogoutInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import utils.ThreadUtils

class ProfileActivityViewModel(private val authInteractor: AuthRepository,
                               private val logoutInteractor: LogoutInteractor) : CoroutineViewModel() {
    /**
     * The event streams are SingleLiveEvent, while loadingFlag is a plain MutableLiveData, so a
     * new observer receives the last loading state.
     */
    private val loginRequests = SingleLiveEvent<Unit?>()
    val loginRequestsLiveData: LiveData<Unit?> = loginRequests
    private val loadingFlag = MutableLiveData<Boolean>()
    val loadingFlagLiveData: LiveData<Boolean> = loadingFlag
    private val logoutRequests = SingleLiveEvent<Unit?>()
    val logoutRequestsLiveData: LiveData<Unit?> = logoutRequests
    private val authFailedRequests = SingleLiveEvent<Unit?>()
    val authFailedRequestsLiveData: LiveData<Unit?> = authFailedRequests
    /**
     * Overwritten on each logout call; only the latest job is tracked.
     */
    private var logoutJob: Job? = null
    private val authRequired = SingleLiveEvent<Boolean?>()
    val authRequiredLiveData: LiveData<Boolean?> = authRequired

    /**
     * When a user is already logged in, this emits logoutRequests, not loginRequests.
     */
    fun requestLogin() {
        if (authInteractor.isLoggedIn()) {
            // LiveData.setValue must run on the main thread. postValue delivers later, and several
            // posts made before delivery merge into the last one.
            if (!ThreadUtils.isMainThread()) logoutRequests.postValue(Unit)
            else logoutRequests.setValue(Unit)
        } else {
            if (!ThreadUtils.isMainThread()) loginRequests.postValue(Unit)
            else loginRequests.setValue(Unit)
        }
    }

    fun isLogoutJobActive(): Boolean {
        return BooleanUtils.isTrue(logoutJob?.isActive)
    }

    fun logout() {
        launch {
            if (!ThreadUtils.isMainThread()) loadingFlag.postValue(true)
            else loadingFlag.value = true
            // getUserJob is read only after logout returns, so the handler attaches to whatever
            // job exists at that point.
            logoutInteractor.logout()
            logoutJob = authInteractor.getUserJob()
            // Per kotlinx.coroutines, a job that has already completed runs the handler at once.
            // If getUserJob returns null, no handler is attached and loadingFlag stays true.
            logoutJob?.invokeOnCompletion(LogoutCompletionHandler(this@ProfileActivityViewModel, this))
        }
    }

    /**
     * When not logged in, authRequired gets false. The completion handler only ever sends true.
     */
    fun checkAuthentication() {
        if (authInteractor.isLoggedIn()) {
            if (!ThreadUtils.isMainThread()) authFailedRequests.postValue(Unit)
            else authFailedRequests.value = Unit
        } else {
            if (!ThreadUtils.isMainThread()) authRequired.postValue(false)
            else authRequired.value = false
        }
    }

    /**
     * The handler may run on whichever thread completes the job. Success clears loading and sends
     * loginRequests only when countries is present and authorized. Every other outcome, including
     * a failure, sends authRequired with true; a failure also clears loadingFlag.
     */
    private class LogoutCompletionHandler(private val model: ProfileActivityViewModel, private val scope: CoroutineScope) : (Throwable?) -> Unit {
        /**
         * A null throwable means normal completion. Cancellation arrives as a
         * CancellationException, so a cancelled job takes the else branch.
         */
        override fun invoke(throwable: Throwable?) {
            if (throwable == null) {
                if (!ThreadUtils.isMainThread()) model.loadingFlag.postValue(false)
                else model.loadingFlag.value = false

                // Read after the job finishes, so it reflects the state that the job left behind.
                val result = model.authInteractor.getCountries()
                if (result != null) {
                    if (BooleanUtils.isTrue(result.authorized)) {
                        if (!ThreadUtils.isMainThread()) model.loginRequests.postValue(Unit)
                        else model.loginRequests.value = Unit
                    } else {
                        if (!ThreadUtils.isMainThread()) model.authRequired.postValue(true)
                        else model.authRequired.value = true
                    }
                } else {
                    if (!ThreadUtils.isMainThread()) model.authRequired.postValue(true)
                    else model.authRequired.value = true
                }
            } else {
                if (!ThreadUtils.isMainThread()) model.loadingFlag.postValue(false)
                else model.loadingFlag.value = false
                if (!ThreadUtils.isMainThread()) model.authRequired.postValue(true)
                else model.authRequired.value = true
            }
        }
    }
}
