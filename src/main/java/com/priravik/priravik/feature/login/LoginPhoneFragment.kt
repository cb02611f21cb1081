/*
 * Runs the phone-number step of login: a country field, a phone field, an optional promo code
 * field, a Next button and a terms line. User input goes to LoginViewModel2 through submitPhone
 * and checkPhone. The fragment observes the view model's LiveData and copies it back into the
 * views, animations and focus. When loginData emits, the result is passed on to
 * PhoneCallbacks.onCodeSent. The credential hint launcher is registered in onAttach, before any
 * view exists. The text watchers are added only after loadCountries finishes, and the btnNext tag
 * is shared by hideNextButton and updateNextButton.
 */
package com.priravik.priravik.feature.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import app.extensions.hideKeyboard
import app.extensions.showKeyboard
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.User
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.AbsTextWatcher
import app.analytics.CountrySelectionListener
import app.analytics.PhoneLoginAnalytics
import app.analytics.PromoCodeContract
import databinding.LoginPhoneBinding
import app.extensions.ViewUtils
import app.login.LoginToCodeDataset
import app.ui.FontManager
import com.priravik.priravik.feature.phones.PhoneFormatter
import dagger.hilt.android.AndroidEntryPoint
import ui.SeekControl
import java.io.InputStream
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import utils.DimensionUtils
import utils.SnackbarFactory
import utils.ThreadUtils
import logging.Logger
import ui.controls.ErrorLinkMovementMethod

@AndroidEntryPoint
class LoginPhoneFragment : HiltLoginDialogFragment() {

    /**
     * Used only inside the viewModel delegate, so injection must be done before viewModel is first
     * read, which first happens in onViewCreated.
     */
    @Inject lateinit var viewModelFactory: LoginViewModelFactory
    @Inject lateinit var loginAnalytics: CountrySelectionListener
    @Inject lateinit var loginPhoneAnalytics: PhoneLoginAnalytics
    @Inject lateinit var promoCodeAnalytics: PromoCodeContract

    private lateinit var binding: LoginPhoneBinding

    /**
     * Set by setCallbacks or newInstance and cleared in onDetach. Every call goes through `?.`, so
     * events that arrive with no listener are dropped. It is not kept in the arguments, so a
     * recreated fragment has none until setCallbacks is called again.
     */
    private var callbacks: PhoneCallbacks? = null
    /**
     * Registered in onAttach because activity result launchers must be registered before the
     * fragment is created; it is unregistered in onDetach.
     */
    private var hintLauncher: ActivityResultLauncher<IntentSenderRequest>? = null

    /**
     * Only the first phoneHintRequest opens the hint picker; later requests just focus the phone
     * field. As a plain field it starts true again in every new instance.
     */
    private var needsHint: Boolean = true

    /**
     * Kept as a field so that onPause removes the same listener instance that onResume added.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { onScrollChanged() }

    /**
     * Builds the view model from this fragment's arguments, which newInstance fills, or from an
     * empty Bundle. The cast is unchecked because the factory's result does not depend on
     * modelClass.
     */
    private val viewModel: LoginViewModel2 by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(arguments ?: Bundle()) as T
            }
        }
    }

    /**
     * Falls back to the base snackbar when SnackbarFactory returns null for the container.
     */
    override fun makeSnackbar(message: String, duration: Int): Snackbar {
        return SnackbarFactory.create(binding.snackbarContainer, message, duration) ?: super.makeSnackbar(message, duration)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Each hint picker result is handed to onCredentialResult.
        hintLauncher = registerForActivityResult<IntentSenderRequest, ActivityResult>(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            onCredentialResult(result)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Change window mode for Keyboard
        (activity as? Activity)?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // Inflate the layout for this fragment
        binding = LoginPhoneBinding.inflate(inflater, container, false)
        return binding.root
    }

    // The scroll listener sits on the window's observer, so it is removed while the view is still attached
    override fun onResume() {
        super.onResume()
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onPause() {
        binding.scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onPause()
    }

    /**
     * Dropping callbacks here means LiveData results that arrive after detach reach no listener.
     */
    override fun onDetach() {
        callbacks = null
        hintLauncher?.unregister()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null result from formatHtml hides the terms line. Otherwise the text is set, and link
        // handling is attached only when linksClickable allows it.
        ThreadUtils.formatHtml(requireContext(), authPresenter.termsText)?.let {
            binding.tvTerms.text = it
            if (ThreadUtils.linksClickable(requireContext())) {
                binding.tvTerms.movementMethod = ErrorLinkMovementMethod.getInstance()
            }
            ViewUtils.show(binding.tvTerms)
        } ?: let {
            ViewUtils.gone(binding.tvTerms)
        }

        // Tapping the country field, or its end icon below, reports the current country and calls
        // onSelectCountry with useCall false.
        binding.tvCountry.setOnClickListener {
            onNextClick(it)
        }
        binding.tilCountry.setEndIconOnClickListener {
            onEndIconClick(it)
        }

        // One listener serves both text fields, so the IME Next action behaves the same in each.
        val editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
            onEditorAction(actionId)
        }
        binding.etPhone.setOnEditorActionListener(editorActionListener)
        binding.etPromoCode.setOnEditorActionListener(editorActionListener)

        // Setup promo code control
        binding.etPromoCode.filters = binding.etPromoCode.filters + InputFilter.AllCaps()
        // Next clears the tilPhone error and submits the international phone number plus the promo
        // text. The result comes back through loginData and progress, not from this call.
        binding.btnNext.setCallbacks(object : TextAccentButton.ButtonCallbacks {

            override fun onClick(id: Int) {
                clearPromoError()

                viewModel.submitPhone(
                    requireContext(),
                    binding.etPhone.getInterPhone(),
                    binding.etPromoCode.text?.toString()
                )
            }
        })

        FontManager.applyFontsToViews(
            binding.tilCountry,
            binding.tvCountry,
            binding.tilPhone,
            binding.etPhone,
            binding.tilPromoCode,
            binding.etPromoCode,
            binding.tvSubtitle,
            binding.tvTerms
        )
        FontManager.setMedium(binding.tvTitle)

        // progress, phoneFocus, nextEnabled and promoVisible are de-duplicated so that a repeated
        // equal value does not restart an animation or grab focus again. The error streams are not
        // de-duplicated, so the same message sent twice is shown twice.
        viewModel.progress.distinctUntilChanged().observe(viewLifecycleOwner, { onProgressChanged(it) })
        viewModel.country.observe(viewLifecycleOwner, { updateCountryFlag(it) })
        viewModel.phoneWithFormatter.observe(viewLifecycleOwner, { fillPhone(it.first, it.second) })
        // The second item of the pair decides whether the promo field is shown; the first item is
        // the code to put in it.
        viewModel.promoState.observe(viewLifecycleOwner, {
            if (it.second) {
                setPromoCode(it.first)
            } else {
                clearPromoCode()
            }
        })
        // The emitted value is ignored; any emission starts the hint flow.
        viewModel.phoneHintRequest.observe(viewLifecycleOwner, { requestPhoneHint() })
        viewModel.phoneFocus.distinctUntilChanged().observe(viewLifecycleOwner, { onPhoneFocusChanged(it) })
        viewModel.nextEnabled.distinctUntilChanged().observe(viewLifecycleOwner, { onNextEnabled(it) })
        viewModel.promoVisible.distinctUntilChanged().observe(viewLifecycleOwner, { onPromoVisibility(it) })
        viewModel.phoneError.observe(viewLifecycleOwner, { showPhoneError(it) })
        viewModel.promoError.observe(viewLifecycleOwner, { showMessage(it) })

        viewModel.loginData.observe(viewLifecycleOwner, { notifyCallbacks(it) })

        // invokeOnCompletion runs once the loadCountries job ends, whether it finished normally,
        // failed or was cancelled. Text set into the phone field before this point does not reach
        // checkPhone or analytics, because the watchers do not exist yet.
        launch {
            viewModel.loadCountries(requireContext())
        }.invokeOnCompletion {
            loginAnalytics.onCountryShown(viewModel.country.value)

            loginPhoneAnalytics.setPhone(binding.etPhone.getPhone())

            binding.etPhone.addTextChangedListener(object : AbsTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // The country is read before checkPhone so that the analytics call gets the
                    // country from both before and after the check.
                    val previous = viewModel.country.value

                    viewModel.checkPhone(requireContext(), binding.etPhone.getPhone())
                    loginPhoneAnalytics.onPhoneChanged(
                        binding.etPhone.getPhone(),
                        previous,
                        viewModel.country.value
                    )

                    // Each edit clears any error on tilPhone.
                    clearPromoError()
                }
            })
            binding.etPromoCode.addTextChangedListener(object : AbsTextWatcher() {
                // Starts as "" so that the first character typed counts as filling a blank field.
                private var previousText: String? = ""

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Tracks only a change from blank to non-blank. Example: "" to "A" is tracked,
                    // "A" to "AB" is not, and deleting back to "" and then typing "C" is tracked
                    // again.
                    if ((previousText.isNullOrBlank()) && count > 0) {
                        val screenName = requireActivity().javaClass.simpleName
                        promoCodeAnalytics.trackPromoScreen(screenName)
                    }
                    previousText = s?.toString()
                }
            })

            // Checks the number that was already in the field before the watcher was added,
            // because the watcher only sees later edits.
            viewModel.checkPhone(requireContext(), binding.etPhone.getPhone())
        }
    }

    fun setCallbacks(callbacks: PhoneCallbacks) {
        this.callbacks = callbacks
    }

    private fun notifyCallbacks(dataset: LoginToCodeDataset) {
        callbacks?.onCodeSent(
            dataset.user,
            dataset.countryInfo,
            dataset.phone,
            dataset.promoCode,
            dataset.sendCodeType,
            dataset.sendCodeTypes,
            dataset.lastFirebaseException,
            dataset.codeResponse
        )
    }

    /**
     * headerY comes from the activity's getProgress, or 0 when the activity is not a SeekControl.
     * Example: scrollY 30 with headerY 60 gives 0.5, and scrollY 90 gives 1. With headerY 0 the
     * check scrollY < 0 never passes, so the result is 1f and there is no division by zero.
     */
    private fun onScrollChanged() {
        val headerY = (activity as? SeekControl)?.getProgress() ?: 0
        val prog = if (binding.scrollView.scrollY < headerY) {
            binding.scrollView.scrollY.toFloat() / headerY
        } else {
            1f
        }
        (activity as? SeekControl)?.setProgress(prog)
    }

    /**
     * Ignores the view and forwards to notifySendCode(false) after reporting the current country.
     */
    private fun onNextClick(view: View) {
        loginAnalytics.onCountrySelected(viewModel.country.value)
        notifySendCode(false)
    }

    /**
     * Acts only when isVisible reports the button hidden or the tag is 4. A button at rest (alpha
     * 1, no offset) is moved 16dp down at alpha 0 and animated back over 200 ms; any other button
     * is just shown. The tag is reset to 0 so that calls made while it is visible do nothing.
     */
    private fun updateNextButton() {
        if (!ViewUtils.isVisible(binding.btnNext) || binding.btnNext.tag == 4) {
            loginPhoneAnalytics.onCodeShown(viewModel.country.value, binding.etPhone.getPhone())

            binding.btnNext.animate().cancel()
            if (binding.btnNext.alpha == 1f && binding.btnNext.translationY == 0f) {
                binding.btnNext.alpha = 0f
                binding.btnNext.translationY = DimensionUtils.dp(requireContext(), 16).toFloat()
                ViewUtils.show(binding.btnNext)
                binding.btnNext.animate().cancel()
                binding.btnNext.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(200)
                    .setListener(null)
                    .start()
            } else {
                ViewUtils.show(binding.btnNext)
            }
        }
        binding.btnNext.tag = 0
    }

    /**
     * Sends the international number, the prefix and the promo text, with useCall chosen by the
     * caller.
     */
    private fun notifySendCode(useCall: Boolean) {
        callbacks?.onSelectCountry(
            useCall,
            binding.etPhone.getInterPhone(),
            binding.etPhone.getPhonePrefix(),
            binding.etPromoCode.text?.toString()
        )
    }

    private fun onEndIconClick(view: View) {
        binding.tvCountry.performClick()
    }

    /**
     * Returning true consumes IME_ACTION_NEXT; other actions return false so that default handling
     * still runs.
     */
    private fun onEditorAction(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (ViewUtils.isVisible(binding.btnNext)) {
                binding.btnNext.performClick()
            } else {
                // This error goes on the EditText itself, while showPhoneError sets the error on
                // tilPhone.
                binding.etPhone.error = getString(R.string.CheckPhoneNumber)
            }
            return true
        }
        return false
    }

    private fun onProgressChanged(progress: Boolean) {
        if (progress) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    private fun hidePhoneKeyboard() {
        if (!isReady()) return
        hideKeyboard(binding.etPhone)
    }

    private fun requestPhoneFocus() {
        if (!isReady()) return
        binding.etPhone.requestFocus()
        showKeyboard(binding.etPhone)
    }

    /**
     * The formatter is applied before setText so the new text goes through it. Called with no
     * formatter, as from onCredentialResult, the current one is kept. runCatching drops any
     * exception from moving the cursor to the end.
     */
    private fun fillPhone(phone: String?, formatter: PhoneFormatter? = null) {
        formatter?.let { formatter ->
            binding.etPhone.setFormatter(formatter)
        }
        binding.etPhone.setText(phone)
        runCatching {
            binding.etPhone.setSelection(binding.etPhone.length())
        }
    }

    private fun setPromoCode(promoCode: String?) {
        binding.etPromoCode.setText(promoCode)
        ViewUtils.show(binding.tilPromoCode)
    }

    /**
     * Empties the field before hiding it, so a hidden promo field never holds stale text.
     */
    private fun clearPromoCode() {
        binding.etPromoCode.setText("")
        ViewUtils.gone(binding.tilPromoCode)
    }

    private fun showMessage(message: String) {
        showSnackbar(message, Snackbar.LENGTH_LONG)
    }

    private fun showPhoneError(error: String?) {
        binding.tilPhone.error = error
    }

    /**
     * Clears the same tilPhone error that showPhoneError sets.
     */
    private fun clearPromoError() {
        binding.tilPhone.error = null
    }

    /**
     * Pending fades are cancelled first so a running hideProgress fade cannot overwrite the alpha
     * 0 set here. The fields disappear at once, while hideProgress fades them back in over 200 ms.
     */
    private fun showProgress() {
        binding.tilCountry.animate().cancel()
        binding.tilPhone.animate().cancel()
        binding.tilCountry.alpha = 0f
        binding.tilPhone.alpha = 0f
        binding.tvCountry.isEnabled = false
        binding.tilPhone.isEnabled = false
        ViewUtils.show(binding.progressBar)
    }

    private fun hideProgress() {
        binding.tilCountry.animate().cancel()
        binding.tilPhone.animate().cancel()
        binding.tilCountry.animate().alpha(1f).setDuration(200).start()
        binding.tilPhone.animate().alpha(1f).setDuration(200).start()
        binding.tvCountry.isEnabled = true
        binding.tilPhone.isEnabled = true
        ViewUtils.gone(binding.progressBar)
    }

    /**
     * While promoVisible is true the inputs are locked and btnNext is replaced by the nextProgress
     * spinner.
     */
    private fun onPromoVisibility(promoVisible: Boolean) {
        if (promoVisible) {
            disableInput()
        } else {
            enableInput()
        }
    }

    private fun disableInput() {
        binding.tvCountry.isEnabled = false
        binding.tvCountry.isClickable = false
        binding.tvCountry.isFocusable = false
        binding.etPhone.isEnabled = false
        binding.etPromoCode.isEnabled = false
        ViewUtils.invisible(binding.btnNext)
        // The listener is cleared before cancel, so the end listener from enableInput cannot fire
        // and hide the spinner or bring back the button.
        binding.nextProgress.animate().setListener(null).cancel()
        // A hidden spinner starts at scale 0 and grows. A visible one grows from its current
        // scale, for example from 0.4 partway through a shrink back to 1.
        if (!ViewUtils.isVisible(binding.nextProgress)) {
            binding.nextProgress.animate().cancel()
            binding.nextProgress.scaleX = 0f
            binding.nextProgress.scaleY = 0f
            ViewUtils.show(binding.nextProgress)
            binding.nextProgress.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setListener(null)
                .start()
        } else {
            binding.nextProgress.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
        }
    }

    private fun enableInput() {
        binding.tvCountry.isEnabled = true
        binding.tvCountry.isClickable = true
        binding.tvCountry.isFocusable = true
        binding.etPhone.isEnabled = true
        binding.etPromoCode.isEnabled = true

        // After the spinner has shrunk it is made invisible and updateNextButton runs.
        // disableInput made btnNext invisible, so the visibility check there lets the button come
        // back.
        if (ViewUtils.isVisible(binding.nextProgress)) {
            binding.nextProgress.animate().cancel()
            binding.nextProgress.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        ViewUtils.invisible(binding.nextProgress)
                        updateNextButton()
                    }
                })
                .start()
        } else {
            updateNextButton()
        }
    }

    /**
     * Routes the Next button to the enter or leave animation; both use the tag described in
     * hideNextButton.
     */
    private fun onNextEnabled(nextEnabled: Boolean) {
        if (nextEnabled) {
            updateNextButton()
        } else {
            hideNextButton()
        }
    }

    private fun hideNextButton() {
        if (ViewUtils.isVisible(binding.btnNext)) {
            // Only a button at rest animates out. The end listener restores alpha 1 and offset 0
            // after hiding it, so the next updateNextButton sees the rest state and animates in
            // again.
            if (binding.btnNext.alpha == 1f && binding.btnNext.translationY == 0f) {
                binding.btnNext.animate().cancel()
                binding.btnNext.animate()
                    .alpha(0f)
                    .translationY(DimensionUtils.dp(requireContext(), 16).toFloat())
                    .setDuration(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            ViewUtils.gone(binding.btnNext)
                            binding.btnNext.alpha = 1f
                            binding.btnNext.translationY = 0f
                        }
                    })
                    .start()
            } else {
                ViewUtils.gone(binding.btnNext)
            }
        }
        // Tag 4 marks the button as hidden here, so updateNextButton shows it again
        binding.btnNext.tag = 4
    }

    /**
     * true focuses the phone field and shows the keyboard; false only hides the keyboard. Both do
     * nothing when isReady() is false.
     */
    private fun onPhoneFocusChanged(focus: Boolean) {
        if (focus) {
            requestPhoneFocus()
        } else {
            hidePhoneKeyboard()
        }
    }

    /**
     * needsHint is cleared before the launch. If building or launching the picker throws,
     * runCatching swallows it: no retry follows and the phone field is not focused.
     */
    private fun requestPhoneHint() {
        if (!needsHint) {
            requestPhoneFocus()
        } else {
            needsHint = false
            runCatching {
                hintLauncher?.launch(
                    IntentSenderRequest.Builder(
                        Credentials.getClient(requireContext())
                            .getHintPickerIntent(
                                HintRequest.Builder()
                                    .setHintPickerConfig(
                                        CredentialPickerConfig.Builder()
                                            .setPrompt(2)
                                            .setShowCancelButton(false)
                                            .build()
                                    )
                                    .setPhoneNumberIdentifierSupported(true)
                                    .build()
                            )
                    ).build()
                )
            }
        }
    }

    /**
     * The picker returns the chosen number in the credential's id, which is put into the phone
     * field. A cancel, or an OK result with no credential, focuses the phone field instead.
     */
    private fun onCredentialResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val credential = result.data?.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
            if (credential != null) {
                loginPhoneAnalytics.onPhoneHintTapped()
                fillPhone(credential.id)
            } else {
                requestPhoneFocus()
            }
        } else {
            requestPhoneFocus()
        }
    }

    /**
     * Example: code "DE" opens "countries/de.png" and scales it to a 28dp square without
     * filtering. Locale.ROOT keeps the lowercasing the same on every device locale. Any failure is
     * reported and leaves no icon, and the stream is closed in finally. A null or blank code also
     * clears the icon, and a null name shows the PickCountry text.
     */
    private fun updateCountryFlag(country: CountryInfo?) {
        var flag: Bitmap? = null

        country?.code?.let { code ->
            if (code.isNotBlank()) {
                var stream: InputStream? = null
                try {
                    val size = DimensionUtils.dp(requireContext(), 28)
                    stream =
                        resources.assets.open("countries/" + code.lowercase(Locale.ROOT) + ".png")
                    val bitmap = BitmapFactory.decodeStream(stream)
                    flag = bitmap?.let { Bitmap.createScaledBitmap(it, size, size, false) }
                } catch (ex: Throwable) {
                    Logger.report(ex)
                } finally {
                    stream?.close()
                }
            }
        }
        binding.tvCountry.text = country?.name ?: getString(R.string.PickCountry)
        binding.tilCountry.setStartIconDrawable(flag?.let { BitmapDrawable(resources, it) })
    }

    companion object {

        /**
         * Writes only the non-null values into the arguments, which the view model factory later
         * reads. extraFirstCountry is stored only together with a country. Callbacks are set
         * directly on the instance, not in the bundle.
         */
        fun newInstance(
            user: User?,
            countryInfo: CountryInfo?,
            countryInit: Boolean,
            phone: String?,
            sendCodeTypes: List<SendCodeType>?,
            lastFirebaseException: Exception?,
            needShowPromo: Boolean?,
            promoCode: String?,
            callbacks: PhoneCallbacks?
        ): LoginPhoneFragment {
            val arguments = Bundle()
            user?.let { arguments.putParcelable("extraUser", it) }
            countryInfo?.let {
                arguments.putParcelable("extraCountry", it)
                arguments.putBoolean("extraFirstCountry", countryInit)
            }
            phone?.let { arguments.putString("extraPhone", it) }
            // putParcelableArrayList needs an ArrayList, so the list is copied into one.
            sendCodeTypes?.let { arguments.putParcelableArrayList("extraSendCodeTypes", ArrayList(it)) }
            needShowPromo?.let { arguments.putBoolean("extraNeedShowPromo", it) }
            promoCode?.let { arguments.putString("extraPromoCode", it) }
            // An Exception is Serializable, so it can be stored with putSerializable.
            lastFirebaseException?.let { arguments.putSerializable("extraLastFirebaseError", it) }
            return LoginPhoneFragment().apply {
                this.arguments = arguments
                callbacks?.let { setCallbacks(it) }
            }
        }
    }
}
