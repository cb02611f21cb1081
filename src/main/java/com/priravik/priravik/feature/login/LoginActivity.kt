/*
 * Runs phone login as a chain of fragments swapped into one container. The view model's state
 * shows the phone-entry fragment; its callback moves to the code fragment, whose callbacks go back
 * to phone entry, show the required-profile form or end the login. Every ending goes through
 * finishLoginProcess, which may first open identity-requirement screens and an identity check
 * through activity-result launchers. pendingResult holds the result and next intent across those
 * screens, and each launcher's callback re-enters finishLoginProcess with skip flags set, moving
 * the chain one stage on until it sets the result, finishes and starts the next screen.
 */
package com.priravik.priravik.feature.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import com.priravik.base.R
import app.extensions.removeFragment
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.cities.CitiesActivity
import com.priravik.priravik.feature.cpf.CPFActivity
import com.priravik.priravik.feature.cpf.ConfirmIdentityActivity
import com.priravik.priravik.feature.identity.IdentityActivity
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.profile.required.RequiredProfileFragment
import com.priravik.priravik.struct.CodeResponse
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.RequiredProfileField
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.User
import app.analytics.CountrySelectionListener as LoginAnalytics
import auth.PhoneAuthStore
import app.binding.ActivityLoginBinding
import helpers.LogoHelper
import ui.SeekControl
import ui.SheetView
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.extensions.buildIntent
import app.extensions.isTrue
import app.extensions.setNavigationBackIcon
import app.extensions.setNavigationVisible
import navigation.IdentityFlow

class LoginActivity : HiltLoginActivity(), SheetView, SeekControl {

    /**
     * The progress bar inside the loader layout is what the base class treats as this screen's
     * container view.
     */
    override fun getContainerView(): View = binding.loader.progressBar
    private val viewModel: LoginViewModel by viewModels()

    @Inject
    lateinit var loginAnalytics: LoginAnalytics

    /**
     * The three launchers are unregistered so their callbacks, which reach into this activity, are
     * released; analytics state and the shared phone-auth store are cleared with the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        countryLauncher.unregister()
        citiesLauncher.unregister()
        identityLauncher.unregister()
        loginAnalytics.reset()
        PhoneAuthStore.clear()
    }

    /**
     * Reports the toolbar's measured height, or 0 before a toolbar is set.
     */
    override fun getProgress(): Int = toolbar?.measuredHeight ?: 0

    /**
     * The incoming fraction is used directly as the shadow's alpha, so it is expected in the 0 to
     * 1 range.
     */
    override fun setProgress(progress: Float) { binding.toolbarShadow.alpha = progress }

    override fun hideLoading() {
        binding.loader.progressBar.hideProgress(this)
    }

    /**
     * The phone argument is not read; handleLoader only toggles the loader's visibility before the
     * progress is shown.
     */
    override fun showLoading(phone: String?, handleLoader: Boolean) {
        binding.loader.progressBar.apply { setLoaderVisible(handleLoader) }.showProgress(this)
    }

    override fun setVisible(show: Boolean) {
        toolbar?.setNavigationVisible(show)
    }

    override fun setText(title: CharSequence?) {
        toolbar?.title = title
    }

    private lateinit var binding: ActivityLoginBinding
    /**
     * The launchers are registered as property initialisers, during construction, because the
     * Activity Result API only accepts registration before the activity is started.
     */
    private val countryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The extra may be missing, so a null CountryInfo can reach analytics and the view
                // model. A result other than RESULT_OK changes nothing.
                val countryInfo = result.data?.getParcelableExtra<CountryInfo>("EXTRA_COUNTRY_INFO")
                loginAnalytics.onCountrySelected(countryInfo)
                viewModel.updateCountry(countryInfo)
            }
        }

    /**
     * Despite its name, this launcher opens the CPF or identity-confirmation screen. Whatever that
     * screen returns, the login resumes with requirements marked done but the identity check still
     * pending.
     */
    private val citiesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            pendingResult?.apply { finishLoginProcess(first, second, true, false) }
        }

    /**
     * Returning from the identity screen, with any result code, resumes with both skip flags set,
     * so finishLoginProcess ends the activity at once.
     */
    private val identityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            pendingResult?.apply { finishLoginProcess(first, second, true, true) }
        }

    // Result and next screen, kept until the identity screens return
    private var pendingResult: Pair<Int?, Intent?>? = null
    /**
     * Holds the single running finish coroutine; each new finishLoginProcess call that reaches the
     * coroutine cancels the previous one first.
     */
    private var finishJob: Job? = null
    private var isBackButtonBlocked = false
    /**
     * An intent delivered to this running instance goes through the same view-model processing as
     * the first one in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        viewModel.processIntent(intent)
    }

    /**
     * Back is ignored unless the current fragment allows it and the view model has not disabled
     * it. A fragment that is not a FlagHolder counts as allowing it. The variable named activity
     * holds the fragment from the container.
     */
    override fun onBackPressed() {
        if (!isBackButtonBlocked) {
            val activity = supportFragmentManager.findFragmentById(R.id.fragment_container)
            val isFlagSet = if (activity is FlagHolder) {
                activity.isFlagSet()
            } else {
                true
            }

            if (isFlagSet && !viewModel.isBackButtonDisabled) {
                super.onBackPressed()
            }
        }
    }

    /**
     * If setContentViewSafely fails, onCreate stops before the toolbar is bound or the state
     * observer exists, so no login step is ever shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        if (!setContentViewSafely(binding.root)) {
            return
        }

        setReady(false)

        toolbar = binding.toolBar
        LogoHelper.setAppLogo(binding.logo)

        // The intent is processed before observing. Each state emission rebuilds the phone step
        // with no code types or exception, and needShowPromo fills the status slot.
        viewModel.processIntent(intent)
        viewModel.state.observe(this) {
            onStepRequested(
                it.user,
                it.countryInfo,
                it.countryInit,
                it.phone,
                null,
                null,
                it.needShowPromo,
                it.promoCode,
                it.animate
            )
        }
    }

    /**
     * Swaps in the required-profile form and decides, when the form posts its result, where the
     * login goes next. runCatching swallows any failure in this fragment work, leaving the current
     * screen in place.
     */
    fun showRequiredProfile(requiredProfileFields: List<RequiredProfileField>) {
        loginAnalytics.onRequiredProfileShown()
        runCatching {
            toolbar?.navigationIcon = null

            // The listener is registered before the fragment is added so its result cannot arrive
            // unheard; registering again for the same key replaces the previous listener. The
            // result Bundle is not read.
            supportFragmentManager.setFragmentResultListener(
                "EXTRA_RESULT", this
            ) { requestKey: String, _: Bundle ->
                when (requestKey) {
                    "EXTRA_RESULT" -> {
                        loginAnalytics.onRequiredProfileCompleted()
                        supportFragmentManager.removeFragment(R.id.fragment_container)
                        when {
                            // Three outcomes: redirect with the promo flag opens address search
                            // with no result code; redirect without it opens the main screen with
                            // RESULT_OK; no redirect only returns RESULT_OK to the caller.
                            viewModel.isRedirectToActivity -> {
                                when {
                                    viewModel.isPromocodeFlagSet -> {
                                        val intent = Intent(this, AddressSearchActivity::class.java).apply {
                                            putExtra("extraNavigateToMain", true)
                                            putExtra("extraPointIndex", 0)
                                            putExtra("extraShowNearDrivers", true)

                                            // The previous address extra is added only when the
                                            // view model holds a route point.
                                            viewModel.routePoint?.apply {
                                                putExtra("extraPreviousAddress", this)
                                            }
                                        }
                                        finishLoginProcess(null, intent, false, false)
                                    }
                                    else -> finishLoginProcess(RESULT_OK, Intent(this, MainActivityV2::class.java), false, false)
                                }
                            }
                            else -> {
                                finishLoginProcess(RESULT_OK, null, false, false)
                            }

                        }
                    }
                }
            }

            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(
                    R.id.fragment_container,
                    RequiredProfileFragment.newInstance(
                        bundleOf("EXTRA_FIELDS" to requiredProfileFields)
                    )
                )
                .commit()
        }
    }

    /**
     * Stage machine for ending the login. pendingResult is stored first so the launcher callbacks
     * can resume with the same result and intent. Example: a code result of RESULT_OK plus a
     * main-screen intent while isLoginFlagSet is true loads requirements. If CPF is required,
     * citiesLauncher returns with (true, false), the identity check may run, and identityLauncher
     * returns with (true, true), which sets RESULT_OK, finishes and starts the main screen.
     */
    private fun finishLoginProcess(
        result: Int?,
        nextIntent: Intent?,
        skipIdentityRequirements: Boolean,
        skipIdentityCheck: Boolean
    ) {
        pendingResult = result to nextIntent
        // Both stages done: set the result if one was given, finish, then open the next screen if
        // there is one.
        if (skipIdentityRequirements && skipIdentityCheck) {
            if (result != null) { setResult(result) }
            finish()
            if (nextIntent != null) { startActivity(nextIntent) }
            return
        }
        finishJob?.cancel()
        // launch is called on the activity itself, so the activity acts as the coroutine scope.
        finishJob = launch {
            // Requirements are looked up only while they are not yet done and the view model's
            // login flag is set; otherwise only the optional identity check stands between here
            // and finishing.
            if (skipIdentityRequirements || !viewModel.isLoginFlagSet) {
                if (!skipIdentityCheck) {
                    // When the check applies, control leaves for IdentityActivity and comes back
                    // through identityLauncher; otherwise the login ends right here.
                    val canCheckIdentity = viewModel.canCheckIdentity(this@LoginActivity)
                    if (canCheckIdentity) {
                        showLoading(null, true)
                        identityLauncher.launch(IdentityActivity.createIntent(this@LoginActivity, IdentityFlow.Step.Login))
                        return@launch
                    }
                }
                if (result != null) { setResult(result) }
                finish()
                if (nextIntent != null) { startActivity(nextIntent) }
                return@launch
            }
            // Identity requirements are loaded before the login can finish
            showLoading(null, true)
            // loadIdentityRequirements suspends, so the loader stays shown until it returns.
            val identityRequirements = viewModel.loadIdentityRequirements()
            val isCpfNeeded = identityRequirements?.required.isTrue()
            if (isCpfNeeded) {
                // confirmationRequired picks the confirmation screen; otherwise the CPF screen
                // opens, told whether CPF is optional. Both return through citiesLauncher.
                citiesLauncher.launch(
                    if (identityRequirements?.confirmationRequired.isTrue()) {
                        ConfirmIdentityActivity.createIntent(this@LoginActivity, identityRequirements)
                    } else {
                        CPFActivity.createIntent(this@LoginActivity, identityRequirements?.cpfOptional.isTrue())
                    }
                )
            } else {
                // When no requirements apply, the call re-enters with requirements marked done, so
                // the identity check decides the rest.
                finishLoginProcess(result, nextIntent, true, false)
            }
        }
    }

    /**
     * Shows the phone-entry fragment. status is passed through unchanged to the fragment and,
     * through onCodeSent, on to the code step.
     */
    private fun onStepRequested(
        user: User?,
        countryInfo: CountryInfo?,
        countryInit: Boolean,
        phone: String?,
        sendCodeTypes: List<SendCodeType>?,
        lastFirebaseException: Exception?,
        status: Boolean?,
        promoCode: String?,
        animate: Boolean
    ) {
        runCatching {
            // The phone step has no navigation icon.
            toolbar?.navigationIcon = null
            supportFragmentManager
                .beginTransaction()
                .apply {
                    // Only an animated request slides in from the left, the reverse of the forward
                    // direction used by the other steps; a state-driven first show appears without
                    // animation.
                    when {
                        animate -> {
                            setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                        }
                        else -> Unit
                    }
                }
                .replace(
                    R.id.fragment_container,
                    LoginPhoneFragment.newInstance(
                        user, countryInfo, countryInit, phone, sendCodeTypes, lastFirebaseException, status, promoCode,
                        object : PhoneCallbacks {
                            // Phone and promo code are handed to the view model before the picker
                            // opens, because the picker's result carries only a CountryInfo. The
                            // picker is limited to countries and has its own analytics turned off.
                            override fun onSelectCountry(denyClose: Boolean, phone: String?, countryPhoneCode: String?, promoCode: String?) {
                                loginAnalytics.onCountryRequested()
                                viewModel.setPhone(phone)
                                viewModel.setCode(promoCode)
                                countryLauncher.launch(
                                    this@LoginActivity.buildIntent(
                                        CitiesActivity::class.java,
                                        "DENY_CLOSE" to denyClose,
                                        "ONLY_COUNTRIES" to true,
                                        "DISABLE_ANALYTICS" to true,
                                        "COUNTRY_PHONE_CODE" to countryPhoneCode
                                    )
                                )
                            }

                            override fun onCodeSent(
                                user: User?,
                                countryInfo: CountryInfo?,
                                phone: String?,
                                promoCode: String?,
                                sendCodeType: SendCodeType?,
                                sendCodeTypes: List<SendCodeType>?,
                                lastFirebaseException: Exception?,
                                codeResponse: CodeResponse?
                            ) {
                                // The promo code is stored again because it may have changed on
                                // the phone step before the code was sent.
                                viewModel.setCode(promoCode)
                                this@LoginActivity.showPhoneStep(
                                    user,
                                    countryInfo,
                                    phone,
                                    status,
                                    promoCode,
                                    sendCodeType,
                                    sendCodeTypes,
                                    lastFirebaseException,
                                    codeResponse
                                )
                            }

                        }
                    )
                )
                .commit()
        }
    }

    /**
     * Despite its name, this shows the code-entry fragment and gives the toolbar a back icon
     * described as changing the phone number.
     */
    private fun showPhoneStep(
        user: User?,
        countryInfo: CountryInfo?,
        phone: String?,
        status: Boolean?,
        promoCode: String?,
        sendCodeType: SendCodeType?,
        sendCodeTypes: List<SendCodeType>?,
        lastFirebaseException: Exception?,
        codeResponse: CodeResponse?
    ) {
        runCatching {
            toolbar?.setNavigationBackIcon(this)
            toolbar?.setNavigationContentDescription(R.string.ChangePhoneNumber)
            // The click handler only reads isFlagSet on a FlagHolder fragment; any other fragment
            // makes the click do nothing.
            toolbar?.setNavigationOnClickListener {
                val flag = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (flag is FlagHolder) {
                    // Reading the flag lets the fragment handle the navigation click
                    flag.isFlagSet()
                }
            }

            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(
                    R.id.fragment_container,
                    LoginCodeFragment.newInstance(
                        user, countryInfo, phone, promoCode,
                        sendCodeType, sendCodeTypes, codeResponse, viewModel.isRedirectToActivity,
                        object : LoginCodeCallbacks {
                            override fun onSendCodeResult(
                                country: CountryInfo?,
                                phone: String?,
                                sendCodeTypes: List<SendCodeType>?,
                                lastFirebaseException: Exception?
                            ) {
                                // Going back to phone entry is animated and not treated as an
                                // initial country setup, carrying the code types and last
                                // exception so the phone step can show them.
                                onStepRequested(
                                    user, country, false, phone, sendCodeTypes, lastFirebaseException, status, promoCode, true
                                )
                            }

                            override fun onRequiredFields(requiredProfileFields: List<RequiredProfileField>) {
                                showRequiredProfile(requiredProfileFields)
                            }

                            // The code fragment is removed before finishing, so nothing remains in
                            // the container while identity screens run.
                            override fun onResult(result: Int?, intent: Intent?) {
                                supportFragmentManager.removeFragment(R.id.fragment_container)
                                finishLoginProcess(result, intent, false, false)
                            }
                        }
                    )
                )
                .commit()
        }
    }

    companion object {

        /**
         * Flags, when given, replace the intent's flags rather than adding to them. Country and a
         * non-blank phone are added only when present. The redirect extra is always written, false
         * by default.
         */
        fun createIntent(
            context: Context,
            intentFlags: Int? = null,
            dataUri: Uri? = null,
            countryInfo: CountryInfo? = null,
            phone: String? = null,
            redirectToActivity: Boolean = false
        ): Intent {
            return Intent(context, LoginActivity::class.java).apply {
                if (intentFlags != null) {
                    setFlags(intentFlags)
                }
                if (countryInfo != null) {
                    putExtra("extraCountry", countryInfo)
                }
                if (phone.isNullOrBlank().not()) {
                    putExtra("extraPhone", phone)
                }
                putExtra("extraRedirectToActivity", redirectToActivity)
                if (dataUri != null) {
                    setData(dataUri)
                }
            }
        }

        /** The splash's way in: the link the app was opened with and the last account's phone; from the splash, the login goes on to the main screen. */
        fun createIntentDefault(context: Context, linkText: Uri?, accountId: String?, fromSplash: Boolean): Intent =
            createIntent(context, dataUri = linkText, phone = accountId, redirectToActivity = fromSplash)

        /** From a screen that needs a login first (e.g. to activate a promo code). */
        fun createIntent(activity: Context, uri: Uri?, tryLogin: Boolean): Intent =
            createIntent(activity, dataUri = uri).putExtra("extraTryLogin", tryLogin)

        fun start(context: Context, intent: Intent?) = launch(context, intent)

        /**
         * A null intent is ignored instead of starting anything.
         */
        fun launch(context: Context, intent: Intent?) {
            intent ?: return
            context.startActivity(intent)
        }
    }
}
