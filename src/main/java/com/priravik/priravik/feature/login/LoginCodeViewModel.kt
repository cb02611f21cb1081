/*
 * Runs the screen where a user enters a phone login code, from asking for the code through sign-in
 * to deciding where to go next. State about the phone, the chosen delivery type, the server's
 * latest CodeResponse and the last Firebase error lives in volatile fields that restoreState fills
 * from a Bundle. Every later method reads those fields, so restoreState must run first. UI state
 * goes out through LiveData, written by the update helper from any thread. resendButtonClick asks
 * AuthRepository for a code and maps the answer onto the UI; for Firebase delivery it starts
 * Firebase phone verification, and checkCode then trades the typed code for a Firebase ID token
 * before the backend confirms it in tryLogin.
 */
package com.priravik.priravik.feature.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApiNotAvailableException
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.priravik.base.R
import com.priravik.priravik.exceptions.AuthException
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.ActivatePromoCodeResponse
import com.priravik.priravik.struct.CodeResponse
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.RequiredProfileField
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.SendCodeType.CodeType
import com.priravik.priravik.struct.User
import com.priravik.tools.StringExtension
import ui.controls.SingleLiveEvent
import app.analytics.LoginCodeAnalytics
import app.interactor.AuthRepository
import app.interactor.LogoutInteractor
import app.interactor.ProfileSource
import app.extensions.BooleanUtils
import utils.LocaleSettings
import utils.ThreadUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import java.util.ArrayList
import network.NetworkManager
import state.LoadingState
import state.LoginNavigationData
import auth.PhoneAuthStore

class LoginCodeViewModel(
    private val networkManager: NetworkManager,
    private val authInteractor: AuthRepository,
    private val logoutInteractor: LogoutInteractor,
    private val profileInteractor: ProfileSource,
    private val loginCodeAnalytics: LoginCodeAnalytics
) : CoroutineViewModel() {

    /**
     * Saved user from the bundle; when null, tryLogin falls back to
     * authInteractor.getCurrentUser(). The fields are volatile because restoreState writes them on
     * the caller's thread while IO coroutines read them.
     */
    @Volatile
    private var user: User? = null
    @Volatile
    private var countryInfo: CountryInfo? = null
    /**
     * Raw phone as saved; digits are extracted wherever it is sent, and it is empty when the
     * bundle has none.
     */
    @Volatile
    private var phone: String = ""
    @Volatile
    private var promoCode: String? = null
    /**
     * Selected delivery type: set by resendButtonClick, realigned to the server's answer by
     * updateSelectedSendCodeType and advanced by selectNextSendCodeType after a Firebase failure.
     */
    @Volatile
    private var sendCodeType: SendCodeType? = null
    /**
     * Ordered delivery options, filled only by restoreState appending the bundle's entries; this
     * order is the fallback sequence selectNextSendCodeType walks.
     */
    @Volatile
    private var sendCodeTypes: MutableList<SendCodeType> = ArrayList()
    /**
     * Set by onVerificationFailed, then passed to requestCode on the next resend and included in
     * the navigation data.
     */
    @Volatile
    private var lastFirebaseError: Exception? = null
    /**
     * Latest server answer; supplies the expected code length, message, resend timeout, status,
     * block flag and the token stamped on the user in tryLogin.
     */
    @Volatile
    private var codeResponse: CodeResponse? = null
    /**
     * Read by navigateAfterLogin to choose between a redirect or route point and the profile
     * recovery event.
     */
    @Volatile
    private var redirectToActivity = false
    /**
     * Once cancelProfileRecovery sets this, onContinue does nothing.
     */
    private var profileRecoveryCancelled = false

    private val _spannedMessageLiveData = MutableLiveData<Spanned?>()
    val spannedMessageLiveData: LiveData<Spanned?> = _spannedMessageLiveData

    private val _remainingSecondsLiveData = MutableLiveData<Int>()
    val remainingSecondsLiveData: LiveData<Int> = _remainingSecondsLiveData

    private val _loadingStateLiveData = MutableLiveData<LoadingState>()
    val loadingStateLiveData: LiveData<LoadingState> = _loadingStateLiveData

    /**
     * Gets the code read from an SMS by handleSmsRetrieved, and null when a resend starts or typed
     * input is longer than expected.
     */
    private val _autoFilledCodeLiveData = SingleLiveEvent<String?>()
    val autoFilledCodeLiveData: LiveData<String?> = _autoFilledCodeLiveData

    private val _errorTextLiveData = MutableLiveData<String?>()
    val errorTextLiveData: LiveData<String?> = _errorTextLiveData

    private val _loadingFlagLiveData = MutableLiveData<Boolean?>()
    val loadingFlagLiveData: LiveData<Boolean?> = _loadingFlagLiveData

    private val _sendCodeTypeListLiveData = MutableLiveData<List<SendCodeType>?>()
    val sendCodeTypeListLiveData: LiveData<List<SendCodeType>?> = _sendCodeTypeListLiveData

    /**
     * Seconds until a resend is offered, taken from resendTimeout; 0 means no countdown.
     */
    private val _resendTimerLiveData = MutableLiveData<Int>()
    val resendTimerLiveData: LiveData<Int> = _resendTimerLiveData

    private val _showCodeFieldLiveData = MutableLiveData<Boolean?>()
    val showCodeFieldLiveData: LiveData<Boolean?> = _showCodeFieldLiveData

    private val _programErrorLiveData = SingleLiveEvent<String?>()
    val programErrorLiveData: LiveData<String?> = _programErrorLiveData

    private val _activatePromoResultLiveData = SingleLiveEvent<ActivatePromoCodeResponse?>()
    val activatePromoResultLiveData: LiveData<ActivatePromoCodeResponse?> = _activatePromoResultLiveData

    private val _codeSentEventLiveData = SingleLiveEvent<Unit?>()
    val codeSentEventLiveData: LiveData<Unit?> = _codeSentEventLiveData

    private val _userLoggedInLiveData = SingleLiveEvent<User?>()
    val userLoggedInLiveData: LiveData<User?> = _userLoggedInLiveData

    private val _profileRecoveryEventLiveData = SingleLiveEvent<Unit?>()
    val profileRecoveryEventLiveData: LiveData<Unit?> = _profileRecoveryEventLiveData

    private val _requiredFieldsLiveData = SingleLiveEvent<List<RequiredProfileField>?>()
    val requiredFieldsLiveData: LiveData<List<RequiredProfileField>?> = _requiredFieldsLiveData

    private val _routePointLiveData = SingleLiveEvent<RoutePointResponse?>()
    val routePointLiveData: LiveData<RoutePointResponse?> = _routePointLiveData

    private val _redirectEventLiveData = SingleLiveEvent<Unit?>()
    val redirectEventLiveData: LiveData<Unit?> = _redirectEventLiveData

    private val _navigationEventLiveData = SingleLiveEvent<LoginNavigationData?>()
    val navigationEventLiveData: LiveData<LoginNavigationData?> = _navigationEventLiveData

    // Sets the value directly on the main thread and posts it from any other thread
    private fun <T> MutableLiveData<T>.update(value: T) {
        // Assigning value takes effect at once for later reads on the main thread; postValue
        // applies later on the main thread and keeps only the last of quick successive posts. This
        // matters for publishNavigationData, which reads the loading state's current value.
        if (ThreadUtils.isMainThread()) {
            this.value = value
        } else {
            postValue(value)
        }
    }

    /**
     * Keeps only digits and prefixes a plus, e.g. "7 (912) 345-67-89" becomes "+79123456789".
     * restoreState compares this form with the number saved in PhoneAuthStore.
     */
    private fun getFormattedPhoneNumber(): String {
        return "+" + phone.filter { it in '0'..'9' }
    }

    /**
     * Used only by the Firebase failure handler; any exception type not listed falls back to the
     * generic program error text.
     */
    private fun errorMessageFor(context: Context, throwable: Throwable): String {
        return when (throwable) {
            is FirebaseApiNotAvailableException -> context.getString(R.string.ApiNotAvailableError)
            is FirebaseNetworkException -> context.getString(R.string.NetworkProblemsError)
            is FirebaseTooManyRequestsException -> context.getString(R.string.TooManyRequestsError)
            else -> context.getString(R.string.ProgramErrorMsg)
        }
    }

    /**
     * Only AuthException is handled, so null or any other exception is ignored. Analytics gets the
     * result code, or "?" when there is no result, and loading stops before the UI is mapped.
     */
    fun handleAuthException(context: Context, exception: Exception?) {
        if (exception is AuthException) {
            val state = exception.authResult?.code ?: "?"
            loginCodeAnalytics.onLoginFailed(state)
            _loadingStateLiveData.update(LoadingState(false))
            acceptAuthException(context, exception)
        }
    }

    /**
     * Picks one of three UI states from the result code. For code "-4" or "-2" it shows an error
     * and then decides by the stored codeResponse. For a null result or code "0" it shows a
     * generic error only. For any other code it shows the server message, resets the timer and
     * hides the delivery options.
     */
    private fun acceptAuthException(context: Context, authException: AuthException) {
        val authResult = authException.authResult
        when {
            authResult != null && (authResult.code == "-4" || authResult.code == "-2") -> {
                _loadingFlagLiveData.update(true)
                _errorTextLiveData.update(authResult.message ?: context.getString(R.string.error))
                // Checked in order: status "-2" first, then the block flag, then the resend
                // timeout. For example, a response with status "-2" that is also blocked takes the
                // first branch, and the code field flag becomes true.
                when {
                    codeResponse?.status == "-2" -> {
                        _spannedMessageLiveData.update(StringExtension.fromHtml(codeResponse?.message ?: ""))
                        _sendCodeTypeListLiveData.update(emptyList())
                        _showCodeFieldLiveData.update(BooleanUtils.isTrue(codeResponse?.isBlocked))
                    }
                    codeResponse?.isBlocked == true -> {
                        _spannedMessageLiveData.update(StringExtension.fromHtml(codeResponse?.message ?: ""))
                        _sendCodeTypeListLiveData.update(emptyList())
                        _loadingFlagLiveData.update(false)
                        _showCodeFieldLiveData.update(true)
                    }
                    else -> {
                        _showCodeFieldLiveData.update(false)
                        val timeout = codeResponse?.resendTimeout ?: 0
                        // A timeout of 0 offers the delivery options at once; otherwise they are
                        // hidden and the countdown starts, e.g. 30 shows a 30-second timer.
                        if (timeout == 0) {
                            _sendCodeTypeListLiveData.update(sendCodeTypes)
                        } else {
                            _sendCodeTypeListLiveData.update(emptyList())
                            _resendTimerLiveData.update(timeout)
                        }
                    }
                }
            }
            authResult == null || authResult.code == "0" -> {
                _loadingFlagLiveData.update(true)
                _errorTextLiveData.update(context.getString(R.string.error))
            }
            else -> {
                _errorTextLiveData.update(null)
                _resendTimerLiveData.update(0)
                _spannedMessageLiveData.update(StringExtension.fromHtml(authResult.message ?: ""))
                _sendCodeTypeListLiveData.update(emptyList())
                _loadingFlagLiveData.update(false)
                _showCodeFieldLiveData.update(true)
            }
        }
    }

    /**
     * Pushes the stored response onto the UI for the given type. remainingSecondsLiveData receives
     * the expected code length, not a time.
     */
    private fun applyCodeResponse(codeType: CodeType?) {
        _remainingSecondsLiveData.update(codeResponse?.codeLength ?: 0)
        _spannedMessageLiveData.update(StringExtension.fromHtml(codeResponse?.message ?: ""))
        // Firebase looks only at the timeout: a positive value hides the options and starts the
        // countdown, while 0 or a missing value resets the timer and offers every type.
        when (codeType) {
            CodeType.Firebase -> {
                val resendTimeout = codeResponse?.resendTimeout ?: 0
                if (resendTimeout > 0) {
                    _sendCodeTypeListLiveData.update(emptyList())
                    _resendTimerLiveData.update(resendTimeout)
                } else {
                    _resendTimerLiveData.update(0)
                    _sendCodeTypeListLiveData.update(sendCodeTypes)
                }
            }
            else -> {
                // Non-Firebase uses the same status-then-block order as acceptAuthException. In
                // its last case the options are always hidden, and any non-negative timeout,
                // including 0, is written to the timer. A negative one leaves the timer unchanged.
                when {
                    codeResponse?.status == "-2" -> {
                        _sendCodeTypeListLiveData.update(emptyList())
                        _showCodeFieldLiveData.update(BooleanUtils.isTrue(codeResponse?.isBlocked))
                    }
                    codeResponse?.isBlocked == true -> {
                        _sendCodeTypeListLiveData.update(emptyList())
                        _loadingFlagLiveData.update(false)
                        _showCodeFieldLiveData.update(true)
                    }
                    else -> {
                        _sendCodeTypeListLiveData.update(emptyList())
                        _showCodeFieldLiveData.update(false)
                        val timeout = codeResponse?.resendTimeout ?: 0
                        if (timeout >= 0) {
                            _resendTimerLiveData.update(timeout)
                        }
                    }
                }
            }
        }
    }

    /**
     * Pass the typed code for backend delivery, or a Firebase ID token as token. The user gets the
     * digits-only phone and the response token before confirmAuthKey runs. If result is null, the
     * else branch shows the generic error. An explicit failure shows the server's message and, for
     * an operator call, shows the code-sent state again.
     */
    private suspend fun tryLogin(context: Context, code: String? = null, token: String? = null) {
        // When user is set, this is the same object, so the phone and code set below also change
        // the saved user.
        val currentUser = user ?: authInteractor.getCurrentUser()
        currentUser.phone = phone.filter { it in '0'..'9' }
        currentUser.setCode(codeResponse?.token)
        val codeType = sendCodeType?.codeType()
        val result = authInteractor.confirmAuthKey(currentUser, codeType, token, code)
        when (result?.success) {
            true -> {
                _userLoggedInLiveData.update(currentUser)
            }
            false -> {
                _loadingStateLiveData.update(LoadingState(false))
                _programErrorLiveData.update(result?.message ?: context.getString(R.string.ProgramErrorMsg))
                if (result?.isOperatorCall == true) showCodeSentState(context)
            }
            else -> {
                _loadingStateLiveData.update(LoadingState(false))
                _programErrorLiveData.update(context.getString(R.string.ProgramErrorMsg))
            }
        }
    }

    /**
     * Reads the auth result from getCountries. A null result is reported as failure "?". A
     * verified result records the sent-code analytics, activates any promo code and then
     * navigates. An unverified result is wrapped in AuthException and mapped through
     * handleAuthException.
     */
    private fun handleAuth(context: Context) {
        val authResult = authInteractor.getCountries()
        if (authResult == null) {
            loginCodeAnalytics.onLoginFailed("?")
            _loadingStateLiveData.update(LoadingState(false))
            _programErrorLiveData.update(context.getString(R.string.ProgramErrorMsg))
            return
        }
        if (BooleanUtils.isTrue(authResult.isVerified)) {
            loginCodeAnalytics.onCodeSent(sendCodeType)
            val code = promoCode
            // A blank or missing promo code skips activation. After activation, a non-blank
            // message only stops loading, since the response itself is already published for the
            // observer; an empty message goes on to navigation.
            if (!code.isNullOrBlank()) {
                CoroutineExceptionHandler { _, _ -> }.let { handler ->
                    launch(Dispatchers.IO + handler) {
                        val promoResult = authInteractor.activatePromoCode(code)
                        _activatePromoResultLiveData.update(promoResult)
                        val message = promoResult?.message
                        if (!message.isNullOrBlank()) {
                            _loadingStateLiveData.update(LoadingState(false))
                        } else {
                            navigateAfterLogin()
                        }
                    }
                }
            } else {
                navigateAfterLogin()
            }
            return
        }
        handleAuthException(context, AuthException(authResult = authResult))
    }

    /**
     * Aligns the selection with the type the server actually used. Example: the user picked type
     * A, the response says type B, and the list holds B, so the selection becomes that B entry. If
     * B is not in the list, the selection stays as it was.
     */
    private fun updateSelectedSendCodeType() {
        val responseCodeType = codeResponse?.codeType() ?: return
        if (sendCodeType?.codeType() != responseCodeType) {
            sendCodeType = sendCodeTypes.firstOrNull { it.codeType() == responseCodeType }
                ?: sendCodeType
        }
    }

    /**
     * Moves to the entry after the last one matching the current type. With list [A, B, C] and B
     * selected, the index is 1, so C is chosen and true returned. With C selected, getOrNull(3) is
     * null, so false is returned and nothing changes. When nothing matches, the index is -1, so
     * the first entry is chosen.
     */
    private fun selectNextSendCodeType(): Boolean {
        val selectedIndex = sendCodeTypes.indexOfLast {
            it.codeType() == sendCodeType?.codeType()
        }
        val nextSendCodeType = sendCodeTypes.getOrNull(selectedIndex + 1)
        if (nextSendCodeType != null) {
            sendCodeType = nextSendCodeType
            return true
        }
        return false
    }

    /**
     * Returns as soon as verifyPhoneNumber is called; the outcome arrives later through the
     * callbacks. Firebase messages use the app locale's language, or US English when none is set.
     * A force-resending token from PhoneAuthStore is added when present so Firebase treats this as
     * a resend.
     */
    private suspend fun startFirebaseVerification(context: Context) {
        val firebaseAuth = FirebaseAuth.getInstance()
        val languageCode = LocaleSettings.LocaleSettingsHolder.get()
            .getLanguage()?.languageCode ?: Locale.US.language
        firebaseAuth.setLanguageCode(languageCode)
        val onError: (Throwable) -> Unit = { throwable ->
            _loadingStateLiveData.update(LoadingState(false))
            _errorTextLiveData.update(null)
            _resendTimerLiveData.update(0)
            _spannedMessageLiveData.update(StringExtension.fromHtml(errorMessageFor(context, throwable)))
            _sendCodeTypeListLiveData.update(sendCodeTypes.takeIf { it.isNotEmpty() } ?: emptyList())
            _loadingFlagLiveData.update(false)
            _showCodeFieldLiveData.update(true)
        }
        val options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
        val phoneNumber = getFormattedPhoneNumber()
        options.setPhoneNumber(phoneNumber)
        // The verification timeout reuses the resend timeout in seconds, defaulting to 60.
        options.setTimeout((codeResponse?.resendTimeout ?: 60).toLong(), TimeUnit.SECONDS)
        if (context is Activity) options.setActivity(context)
        val forceResendingToken = PhoneAuthStore.forceResendingToken()
        if (forceResendingToken != null) {
            options.setForceResendingToken(forceResendingToken)
        }
        options.setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {}

            // Stores the error for the next requestCode, moves to the next delivery type, then
            // shows the error state with the options available.
            override fun onVerificationFailed(exception: FirebaseException) {
                lastFirebaseError = exception
                selectNextSendCodeType()
                onError(exception)
            }

            override fun onCodeSent(
                verificationId: String,
                forceResendingTokenValue: PhoneAuthProvider.ForceResendingToken
            ) {
                // The verification id, resending token and number are saved so checkCode can build
                // the credential and restoreState can tell this number already has a pending
                // verification.
                showCodeSentState(context)
                _loadingStateLiveData.update(LoadingState(false))
                PhoneAuthStore.saveVerification(verificationId, forceResendingTokenValue, phoneNumber)
            }
        })
        PhoneAuthProvider.verifyPhoneNumber(options.build())
    }

    // Signs in with the credential and yields either the ID token or the failure
    private suspend fun verifyPhoneCredential(credential: PhoneAuthCredential): Any? {
        return withContext(Dispatchers.IO) {
            try {
                // Tasks.await blocks, hence the IO dispatcher. getIdToken(true) forces a fresh
                // token. The result is null when there is no signed-in user or no token.
                val signInResult = Tasks.await(FirebaseAuth.getInstance().signInWithCredential(credential))
                signInResult.user?.let { Tasks.await(it.getIdToken(true)).token }
            } catch (e: ExecutionException) {
                // Failures from Tasks.await arrive wrapped in ExecutionException; returning the
                // cause lets checkCode test for FirebaseAuthException types.
                e.cause ?: e
            }
        }
    }

    /**
     * On success, the confirmation text goes through the program error channel and stays for three
     * seconds before handleAuth runs the post-login flow again.
     */
    fun recoverProfile(context: Context) {
        launch {
            if (!profileInteractor.recoverProfile()) {
                _loadingStateLiveData.update(LoadingState(false))
                _programErrorLiveData.update(context.getString(R.string.ProgramErrorMsg))
            } else {
                _programErrorLiveData.update(context.getString(R.string.RecoverProfileSuccess))
                delay(3000L)
                handleAuth(context)
            }
        }
    }

    /**
     * A null bundle leaves every field at its default. After loading, the selection is aligned and
     * the response applied, so the screen shows the restored state.
     */
    fun restoreState(context: Context, savedInstanceState: Bundle?) {
        user = savedInstanceState?.getParcelable("extraUser")
        countryInfo = savedInstanceState?.getParcelable("extraCountry")
        phone = savedInstanceState?.getString("extraPhone") ?: ""
        promoCode = savedInstanceState?.getString("extraPromoCode")
        sendCodeType = savedInstanceState?.getParcelable("extraSendCodeType")
        // Entries are appended to the existing list rather than replacing it.
        savedInstanceState?.getParcelableArrayList<SendCodeType>("extraSendCodeTypes")?.toCollection(sendCodeTypes)
        lastFirebaseError = savedInstanceState?.getSerializable("extraLastFirebaseError") as? Exception
        codeResponse = savedInstanceState?.getParcelable("extraCodeResponse")
        redirectToActivity = savedInstanceState?.getBoolean("extraRedirectToActivity", false) ?: false
        loginCodeAnalytics.onRestoreState(savedInstanceState)

        updateSelectedSendCodeType()
        applyCodeResponse(sendCodeType?.codeType())

        // For an auto-send Firebase response, a pending verification for the same formatted number
        // is reused without sending again. Otherwise the store is cleared and a new verification
        // starts under a loading state.
        if (codeResponse?.autoSend == true && sendCodeType?.codeType() == CodeType.Firebase) {
            val formatted = getFormattedPhoneNumber()
            val verificationId = PhoneAuthStore.verificationId()
            if (formatted == PhoneAuthStore.phoneNumber() && !verificationId.isNullOrEmpty()) {
                _loadingStateLiveData.update(LoadingState(false))
                _loadingFlagLiveData.update(true)
            } else {
                PhoneAuthStore.clear(false)
                _loadingStateLiveData.update(LoadingState(true, null, true))
                launch {
                    startFirebaseVerification(context)
                }
            }
        }
    }

    /**
     * Does nothing when there is no auth result or recovery was cancelled. Only when both verified
     * flags are true does it emit the code-sent event; otherwise handleAuth runs. The direct value
     * assignment means this must be called on the main thread.
     */
    fun onContinue(context: Context) {
        val authResult = authInteractor.getCountries() ?: return
        if (!profileRecoveryCancelled) {
            val everywhereVerified = BooleanUtils.isTrue(authResult.loginFlags?.isVerified)
            val allVerified = BooleanUtils.isTrue(authResult.isVerified)
            if (allVerified && everywhereVerified) {
                _codeSentEventLiveData.value = Unit
            } else {
                handleAuth(context)
            }
        }
    }

    /**
     * Clears the stored phone verification and then picks the required fields. Fields with scope
     * "everywhere" win; only when there are none does it fall back to "profile" fields marked
     * "strict". Example: [everywhere X, profile/strict Y] gives [X], while [profile/strict Y,
     * profile/optional Z] gives [Y].
     */
    fun navigateAfterLogin() {
        val authResult = authInteractor.getCountries() ?: return
        PhoneAuthStore.clear()
        val requiredFields = authResult.requiredProfileFields
            ?.filter { field: RequiredProfileField -> "everywhere" == field.scope }
            ?.takeIf { it.isNotEmpty() }
            ?: authResult.requiredProfileFields
                ?.filter { field: RequiredProfileField ->
                    "profile" == field.scope && "strict" == field.requirement
                }
        // With nothing required, redirectToActivity picks the route point when login is blocked,
        // otherwise the redirect event. Without the flag, the profile recovery event is sent.
        if (requiredFields.isNullOrEmpty()) {
            if (redirectToActivity) {
                if (BooleanUtils.isTrue(authResult.loginFlags?.isBlocked)) {
                    _routePointLiveData.update(authResult.routePoint)
                } else {
                    _redirectEventLiveData.update(Unit)
                }
            } else {
                _profileRecoveryEventLiveData.update(Unit)
            }
        } else {
            _loadingStateLiveData.update(LoadingState(false))
            _requiredFieldsLiveData.update(requiredFields)
        }
    }

    fun checkCode(context: Context, code: String) {
        val expectedLength = codeResponse?.codeLength
        // Verification starts only when a response exists and the input length equals codeLength,
        // e.g. "1234" for a length of 4. Shorter or longer input goes to the else branch.
        if (codeResponse != null && code.length == expectedLength) {
            CoroutineExceptionHandler { _, _ -> }.let { handler ->
                launch(Dispatchers.IO + handler) {
                    _loadingFlagLiveData.update(false)
                    _loadingStateLiveData.update(LoadingState(true, context.getString(R.string.authorization)))
                    // The authorization state is published and held for half a second before the
                    // request.
                    delay(500L)
                    if (sendCodeType?.codeType() != CodeType.Firebase) {
                        tryLogin(context, code)
                        return@launch
                    }
                    try {
                        // The credential is built from the stored verification id, which is empty
                        // if none was saved.
                        val verificationId = PhoneAuthStore.verificationId() ?: ""
                        val phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, code)
                        when (val result = verifyPhoneCredential(phoneAuthCredential)) {
                            is String -> {
                                PhoneAuthStore.store(result)
                                tryLogin(context, token = result)
                            }
                            is Exception -> {
                                result.printStackTrace()
                                // An expired Firebase session falls back to the ID token stored
                                // from an earlier successful sign-in, when one exists. Otherwise
                                // an invalid credential shows the wrong-code text, and other
                                // errors show the generic error.
                                if (result is FirebaseAuthException &&
                                    result.errorCode == "ERROR_SESSION_EXPIRED" &&
                                    !PhoneAuthStore.code().isNullOrEmpty()
                                ) {
                                    tryLogin(context, token = PhoneAuthStore.code())
                                } else {
                                    _loadingStateLiveData.update(LoadingState(false))
                                    _loadingFlagLiveData.update(true)
                                    _errorTextLiveData.update(
                                        if (result is FirebaseAuthInvalidCredentialsException) {
                                            context.getString(R.string.WrongCode)
                                        } else {
                                            context.getString(R.string.error)
                                        }
                                    )
                                }
                            }
                            else -> {
                                _loadingStateLiveData.update(LoadingState(false))
                                _programErrorLiveData.update(context.getString(R.string.ProgramErrorMsg))
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        _loadingStateLiveData.update(LoadingState(false))
                        _loadingFlagLiveData.update(true)
                        _errorTextLiveData.update(context.getString(R.string.error))
                    }
                }
            }
        } else if (code.isNotEmpty()) {
            if (code.length > (codeResponse?.codeLength ?: 0)) {
                _autoFilledCodeLiveData.update(null)
            }
            _errorTextLiveData.update(null)
            _loadingStateLiveData.update(LoadingState(false))
        }
    }

    /**
     * The given type replaces the selection even when null. A null type, or a null server answer,
     * shows the generic error only while the network is connected.
     */
    fun resendButtonClick(context: Context, sendCodeType: SendCodeType?) {
        this.sendCodeType = sendCodeType
        if (this.sendCodeType != null) {
            CoroutineExceptionHandler { _, _ -> }.let { handler ->
                launch(Dispatchers.IO + handler) {
                    _autoFilledCodeLiveData.update(null)
                    _loadingStateLiveData.update(LoadingState(true))
                    _errorTextLiveData.update(null)
                    loginCodeAnalytics.onResendCode(this@LoginCodeViewModel.sendCodeType)
                    val code = authInteractor.requestCode(
                        user,
                        phone.filter { it in '0'..'9' },
                        this@LoginCodeViewModel.sendCodeType?.codeType(),
                        false,
                        true,
                        lastFirebaseError
                    )
                    // For Firebase, loading stays on until the verification callbacks report;
                    // other types stop loading here.
                    if (code != null) {
                        codeResponse = code
                        updateSelectedSendCodeType()
                        applyCodeResponse(this@LoginCodeViewModel.sendCodeType?.codeType())
                        if (this@LoginCodeViewModel.sendCodeType?.codeType() == CodeType.Firebase) {
                            startFirebaseVerification(context)
                        } else {
                            _loadingStateLiveData.update(LoadingState(false))
                        }
                    } else {
                        _loadingStateLiveData.update(LoadingState(false))
                        _loadingFlagLiveData.update(false)
                        if (networkManager.isConnected()) {
                            _programErrorLiveData.update(context.getString(R.string.ProgramErrorMsg))
                        }
                    }
                }
            }
        } else {
            _loadingFlagLiveData.update(false)
            if (networkManager.isConnected()) {
                _programErrorLiveData.update(context.getString(R.string.ProgramErrorMsg))
            }
        }
    }

    fun hasPhoneNumber(): Boolean {
        val phone = authInteractor.getCountries()?.phone
        return !phone.isNullOrEmpty()
    }

    /**
     * Resets the timer. A blocked response shows its message and hides the options. Otherwise the
     * message gets a small hint line colored from the theme attribute, or from the fallback color,
     * written as the int's hex digits.
     */
    fun showCodeSentState(context: Context) {
        _resendTimerLiveData.update(0)
        if (codeResponse?.isBlocked == true) {
            _spannedMessageLiveData.update(StringExtension.fromHtml(codeResponse?.message ?: ""))
            _sendCodeTypeListLiveData.update(emptyList())
            _loadingFlagLiveData.update(false)
            _showCodeFieldLiveData.update(true)
        } else {
            val message = codeResponse?.message?.let {
                val color = Integer.toHexString(
                    ThreadUtils.getColorAttr(context, R.attr.DarkSecondaryTextColor, -16777216)
                )
                "$it<br/><br/><small><font color=\"#$color\">${context.getString(R.string.CheckPhoneNumber)}</font></small>"
            }
            _spannedMessageLiveData.update(StringExtension.fromHtml(message ?: ""))
            _showCodeFieldLiveData.update(false)
            _sendCodeTypeListLiveData.update(sendCodeTypes)
        }
    }

    /**
     * Handles the SMS Retriever broadcast; status code 0 is the success code. The pattern takes
     * four digits surrounded by whitespace, so "Code 1234 for login" gives "1234", while digits at
     * the very start or end of the message are not matched. Failures while reading the extras are
     * ignored.
     */
    fun handleSmsRetrieved(intent: Intent?) {
        val action = intent?.action ?: return
        if (action == "com.google.android.gms.auth.api.phone.SMS_RETRIEVED") {
            try {
                val status = (intent.extras?.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS") as? Status)
                if (status?.statusCode == 0) {
                    val message = intent.extras?.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE") as? String
                    val matcher = Pattern.compile("\\s([0-9]{4})\\s").matcher(message ?: "")
                    val code = if (matcher.find()) matcher.group(1) else ""
                    if (!code.isNullOrEmpty()) {
                        _autoFilledCodeLiveData.update(code)
                    }
                }
            } catch (e: Throwable) {}
        }
    }

    fun showProgramErrorIfNoNetwork(context: Context) {
        // The program error is shown only when the connectivity check fails.
        if (!networkManager.isConnected()) {
            _programErrorLiveData.update(context.getString(R.string.ProgramErrorMsg))
        }
    }

    /**
     * Publishes only while not loading, reading the current value, so a posted value not yet
     * applied is not seen.
     */
    fun publishNavigationData() {
        if (!BooleanUtils.isTrue(_loadingStateLiveData.value?.isLoading)) {
            _navigationEventLiveData.update(
                LoginNavigationData(countryInfo, phone, sendCodeTypes, lastFirebaseError)
            )
        }
    }

    /**
     * The flag is set first so onContinue ignores later calls; then loading is shown and both
     * logouts run in order.
     */
    fun cancelProfileRecovery() {
        this.profileRecoveryCancelled = true
        launch {
            _loadingStateLiveData.update(LoadingState(true))
            logoutInteractor.logout()
            authInteractor.logout()
        }
    }

}
