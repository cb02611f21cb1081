/*
 * Resolves which payment method an account screen shows from its launching Intent, and turns deep
 * link actions and card binding steps into one-shot events for the screen to observe.
 * loadPaymentMethod has to run first. It closes the screen when there is no intent, no logged-in
 * user or no method. Otherwise it sets paymentMethod, signals methodLoaded, handles the intent's
 * deep link and may ask for a reload. handleDeepLink reads that stored method to decide whether
 * "addbankcard" may start binding. startCardBinding sets cardBindingInProgress around an
 * asynchronous identity check and ends in either identityRequirements or cardBindingFinished.
 */
package com.priravik.priravik.feature.payments.account

import android.content.Intent
import androidx.lifecycle.LiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.IdentityRequirements
import com.priravik.priravik.struct.PaymentMethod
import app.extensions.isTrue
import app.interactor.AuthRepository
import app.interactor.PaymentRepository
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent
import utils.postMain

class PaymentAccountViewModel(
        private var authInteractor: AuthRepository,
        private var paymentsInteractor: PaymentRepository
) : CoroutineViewModel() {

    private val methodLoadedEvent = SingleLiveEvent<Unit>()
    val methodLoaded: LiveData<Unit> = methodLoadedEvent

    private val historyEvent = SingleLiveEvent<Unit>()
    val history: LiveData<Unit> = historyEvent

    private val cardBindingFinishedEvent = SingleLiveEvent<Unit>()
    val cardBindingFinished: LiveData<Unit> = cardBindingFinishedEvent

    private val identityRequirementsEvent = SingleLiveEvent<IdentityRequirements?>()
    val identityRequirements: LiveData<IdentityRequirements?> = identityRequirementsEvent

    private val cardBindingInProgressEvent = SingleLiveEvent<Boolean>()
    val cardBindingInProgress: LiveData<Boolean> = cardBindingInProgressEvent

    private val reloadMethodsEvent = SingleLiveEvent<Unit>()
    val reloadMethods: LiveData<Unit> = reloadMethodsEvent

    private val closeScreenEvent = SingleLiveEvent<Unit>()
    val closeScreen: LiveData<Unit> = closeScreenEvent

    /**
     * Set only by loadPaymentMethod and null until a method is found; handleDeepLink reads it when
     * checking the binding flags.
     */
    var paymentMethod: PaymentMethod? = null
        private set

    fun loadPaymentMethod(localIntent: Intent?) {
        // A missing intent and a logged-out user both close the screen before any method lookup
        // happens.
        if (localIntent == null || !authInteractor.isLoggedIn()) {
            closeScreenEvent.postMain()
            return
        }

        // With "owned_payment" present, the repository's selected method is used first and the
        // intent's "payment_method" extra is only a fallback; without it, only the extra is used.
        paymentMethod = if (localIntent.hasExtra("owned_payment")) {
            paymentsInteractor.getSelectedPaymentMethod()
                    ?: localIntent.getParcelableExtra<PaymentMethod?>("payment_method")
        } else {
            localIntent.getParcelableExtra("payment_method")
        }

        if (paymentMethod == null) {
            closeScreenEvent.postMain()
            return
        }

        methodLoadedEvent.postMain()

        // Called only after paymentMethod is set, so the "addbankcard" checks see the loaded
        // method.
        handleDeepLink(localIntent)

        if (localIntent.getBooleanExtra("need_reload_methods", false)) {
            requestReload()
        }
    }

    fun requestReload() {
        reloadMethodsEvent.postMain()
    }

    fun handleDeepLink(intent: Intent?) {
        // Only "account" and "addbankcard" lead to an action; any other or missing action goes
        // straight to clearing the intent data.
        when (intent?.data?.getQueryParameter("action")) {
            "account"                        -> {
                val history = intent?.data?.getQueryParameter("history")
                if (!history.isNullOrEmpty()) {
                    historyEvent.postMain()
                }
            }
            "addbankcard"                    -> {
                // Binding starts only when the repository reports methods and both flags on the
                // current method pass isTrue.
                if (paymentsInteractor.hasPaymentMethods()
                        && paymentMethod?.isBindingAllowed.isTrue()
                        && paymentMethod?.isBindingAvailable.isTrue()) {
                    startCardBinding(false)
                }
            }
        }

        // The deep link is consumed so it is not handled again
        intent?.data = null
    }

    fun startCardBinding(checkIdentity: Boolean) {
        // With checkIdentity true, no check is made: progress is cleared and binding is reported
        // finished at once.
        if (checkIdentity) {
            cardBindingInProgressEvent.postMain(false)
            cardBindingFinishedEvent.postMain()
        } else {
            val loginResponseFlags = authInteractor.getLoginFlags()
            // If the login flags do not allow binding, finish is posted without progress ever
            // being set to true.
            if (loginResponseFlags?.isCardBindingAllowed.isTrue()) {
                cardBindingInProgressEvent.postMain(true)
                launch {
                    val requirements = authInteractor.loadIdentityRequirements(IdentityRequirements.IdentityPlace.CARD_BINDING)
                    // When identity is required, the requirements go to the screen; a null result
                    // or one not marked required ends binding directly.
                    if (requirements?.isRequired.isTrue()) {
                        identityRequirementsEvent.postMain(requirements)
                    } else {
                        cardBindingFinishedEvent.postMain()
                    }
                }.invokeOnCompletion {
                    // invokeOnCompletion runs whether the job completes, fails or is cancelled, so
                    // the progress flag is reset in each case.
                    cardBindingInProgressEvent.postMain(false)
                }
            } else {
                cardBindingFinishedEvent.postMain()
            }
        }
    }
}
