/*
 * Runs the screen where the user enters a login code, turning the view model's LiveData streams
 * into view changes. newInstance packs the login data into the argument bundle. onViewCreated
 * binds every observer, passes those arguments to viewModel.restoreState, then wires the code
 * field so each text change goes to viewModel.checkCode. The lifecycle hooks own three shared
 * resources: the SMS retriever receiver (registered in onStart, dropped in onSaveInstanceState and
 * onDetach), the countdown Handler (cleared in onDetach) and the resend popup (dismissed in
 * onStop). Results leave the screen only through callbacks, which is nulled on detach.
 */
package com.priravik.priravik.feature.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.viewModels
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import app.analytics.LoginCodeAnalytics
import app.analytics.PromoCodeContract
import app.binding.LoginCodeBinding
import app.extensions.ViewUtils
import app.ui.FontManager
import app.extensions.hideKeyboardFrom
import app.extensions.showKeyboardFor
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.struct.ActivatePromoCodeResponse
import com.priravik.priravik.struct.CodeResponse
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.RequiredProfileField
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.User
import ui.SeekControl
import ui.SheetView
import com.priravik.priravik.ui.widgets.PriravikProgressBar
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.AbsTextWatcher
import com.priravik.tools.StringExtension
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import keyboard.KeyboardUtils
import utils.AppUtils
import utils.LocaleSettings
import utils.SnackbarFactory
import utils.dp
import utils.unwrap
import utils.wrap
import adapters.SendCodeTypeAdapter

/**
 * Dialog answers come back tagged with the companion's request codes and are routed by
 * onDialogResult, onDialogCancel and onDialogNegative. FlagHolder is met by isFlagSet, which also
 * publishes navigation data each time it is asked.
 */
class LoginCodeFragment : HiltLoginFragment(), FlagHolder {

    companion object {

        /**
         * Null values are left out of the bundle, so a missing key stands for null; only
         * redirectToActivity is always written. The same bundle later reaches
         * viewModel.restoreState, so renaming a key here changes what restoreState receives.
         */
        fun newInstance(
            user: User?,
            countryInfo: CountryInfo?,
            phone: String?,
            promoCode: String?,
            sendCodeType: SendCodeType?,
            sendCodeTypes: List<SendCodeType>?,
            codeResponse: CodeResponse?,
            redirectToActivity: Boolean,
            callbacks: LoginCodeCallbacks?
        ): LoginCodeFragment {

            val arguments = Bundle()
            user?.let { arguments.putParcelable("extraUser", it) }
            countryInfo?.let { arguments.putParcelable("extraCountry", it) }
            phone?.let { arguments.putString("extraPhone", it) }
            promoCode?.let { arguments.putString("extraPromoCode", it) }
            sendCodeType?.let { arguments.putParcelable("extraSendCodeType", it) }
            // The list is copied into an ArrayList because putParcelableArrayList takes that type;
            // an empty list still writes the key.
            sendCodeTypes?.let { arguments.putParcelableArrayList("extraSendCodeTypes", ArrayList(it)) }
            codeResponse?.let { arguments.putParcelable("extraCodeResponse", it) }
            arguments.putBoolean("extraRedirectToActivity", redirectToActivity)

            return LoginCodeFragment().apply {
                setArguments(arguments)
                // callbacks is set on the instance, not stored in the bundle, so a fragment
                // rebuilt from its arguments alone has null callbacks and every notify and
                // navigate method becomes a no-op.
                callbacks?.let { this.callbacks = it }
            }
        }

        /**
         * These codes tag the confirm and message dialogs so the result overrides can tell which
         * dialog answered; they only need to differ from each other.
         */
        private const val requestCodeLoginProblems = 10
        private const val requestCodePromo = 20
        private const val requestCodeRecover = 30
    }

    private val viewModel: LoginCodeViewModel by viewModels()

    @Inject lateinit var loginCodeAnalytics: LoginCodeAnalytics
    @Inject lateinit var promoCodeAnalytics: PromoCodeContract

    /**
     * Assigned in onCreateView; any member that reads binding before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: LoginCodeBinding

    private var callbacks: LoginCodeCallbacks? = null

    /**
     * Non-null exactly while a registration is held; registerSmsReceiver checks it to avoid
     * registering twice, and unregisterSmsReceiver resets it.
     */
    private var smsReceiver: BroadcastReceiver? = null

    private var popupWindow: ListPopupWindow? = null

    /**
     * Replaced on each startResendTimer call after the old one's pending callbacks are removed, so
     * only one countdown ticks at a time.
     */
    private var handler: Handler? = null

    /**
     * Maps the scroll offset to a 0..1 value for a SeekControl host, using the host's current
     * getProgress() as the divisor. Example: divisor 200 and scrollY 50 give 0.25; scrollY 200 or
     * more gives 1.0. With no SeekControl host the divisor is 0, the comparison fails for any
     * scrollY of 0 or more, so there is no division by zero and the 1.0 goes nowhere.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val maxProgress = (activity as? SeekControl)?.getProgress() ?: 0
        val scrollY = binding.scrollView.scrollY
        val progress = if (scrollY < maxProgress) scrollY.toFloat() / maxProgress else 1.0f
        (activity as? SeekControl)?.setProgress(progress)
    }

    /**
     * Makes a visible countdown transparent without hiding it, so it keeps its layout space and
     * showResendTimer can bring it back by alpha alone.
     */
    private fun clearResendTimerAlpha() {
        if (ViewUtils.isVisible(binding.tvResendTimer)) {
            binding.tvResendTimer.alpha = 0.0f
        }
    }

    /**
     * Any running fade is cancelled first so only one animation drives tvError's alpha; the view
     * is hidden only when the 300 ms fade ends normally.
     */
    private fun fadeOutMessage() {
        binding.tvError.animate().cancel()
        binding.tvError.animate().alpha(0.0f).setDuration(300).withEndAction { hideMessageView() }.start()
    }

    private fun hideMessageView() {
        ViewUtils.hide(binding.tvError)
    }

    /**
     * Like requestCodeFocus, this skips keyboard work unless isActive() is true.
     */
    private fun hideKeyboard() {
        if (isActive()) {
            hideKeyboardFrom(this, binding.pvCode)
        }
    }

    private fun hideResendTimerView() {
        ViewUtils.hide(binding.tvResendTimer)
    }

    /**
     * A PriravikProgressBar container reports its own isShowing flag, any other container counts
     * by visibility, and a missing SheetView host or container counts as no progress.
     */
    private fun isProgressVisible(): Boolean {
        val container = (activity as? SheetView)?.getContainerView()
        return when (container) {
            is PriravikProgressBar -> container.isShowing
            null -> false
            else -> ViewUtils.isVisible(container)
        }
    }

    /**
     * Restoring the countdown alpha undoes the clearResendTimerAlpha done by showProgress.
     */
    private fun hideProgress() {
        (activity as? SheetView)?.hideLoading()
        showResendTimer()
    }

    /**
     * Hold the code view's original cell width, spacing and text size, captured on the first
     * setCodeLength call, so every later call restarts from full size instead of already-shrunk
     * values; all three at zero means not captured yet.
     */
    private var cachedItemWidth = 0
    private var cachedItemSpacing = 0
    private var cachedTextSize = 0f

    /**
     * Sets the cell count and a matching input length limit, then shrinks the cells if the row
     * would be wider than the display. It stops early, keeping the restored original sizes, if any
     * cached size is not positive, in multi-window mode on API 27 and up, or when the row already
     * fits.
     */
    private fun setCodeLength(length: Int) {
        loginCodeAnalytics.setCodeLength(length)

        binding.pvCode.itemCount = length
        binding.pvCode.setFilters(arrayOf(InputFilter.LengthFilter(length)))

        if (cachedItemWidth == 0 && cachedItemSpacing == 0 && cachedTextSize == 0f) {
            cachedItemWidth = binding.pvCode.getItemWidth()
            cachedItemSpacing = binding.pvCode.getItemSpacing()
            cachedTextSize = binding.pvCode.getTextSize()
        }

        // Non-positive sizes give the fitting loop nothing to scale, so only the cell count and
        // length filter are applied.
        if (cachedItemWidth <= 0 || cachedItemSpacing <= 0 || cachedTextSize <= 0f) {
            return
        }

        // Resetting to the originals first means a shorter code after a longer one gets full-size
        // cells again.
        binding.pvCode.setItemWidth(cachedItemWidth)
        binding.pvCode.setItemSpacing(cachedItemSpacing)
        binding.pvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedTextSize)

        // Resources.getSystem() reports the whole display rather than the window, so in
        // multi-window mode its width would overstate the room and fitting is skipped.
        val inMultiWindowMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && requireActivity().isInMultiWindowMode
        if (inMultiWindowMode) {
            return
        }

        val screenWidth = Resources.getSystem().displayMetrics.widthPixels

        val layoutParams1 = binding.pvCode.layoutParams as? ViewGroup.MarginLayoutParams
        val leftMargin = layoutParams1?.leftMargin ?: 0
        val layoutParams2 = binding.pvCode.layoutParams as? ViewGroup.MarginLayoutParams
        val rightMargin = layoutParams2?.rightMargin ?: 0

        // The room is the display width minus the view's side margins; the row needs itemCount
        // cell widths plus itemCount-1 gaps. Example: 6 cells of 150 px with 20 px gaps need 1000
        // px; a 1080 px display with 60 px margins each side leaves 960 px, so the loop runs.
        val viewWidth = screenWidth - leftMargin - rightMargin
        val otpWidth = binding.pvCode.itemWidth * binding.pvCode.itemCount + binding.pvCode.itemSpacing * (binding.pvCode.itemCount - 1)
        // Nothing changes when either width is not positive or the row already fits.
        if (viewWidth <= 0 || otpWidth <= 0 || viewWidth >= otpWidth) {
            return
        }

        var tmpOpt = otpWidth.toFloat()
        var tmpItemWidth = binding.pvCode.itemWidth.toFloat()
        var tmpItemSpacing = binding.pvCode.itemSpacing.toFloat()
        var tmpTextSize = binding.pvCode.textSize

        // Shrinks the code cells by 1% per step until they fit into the available width
        while (tmpOpt > viewWidth) {
            // Each step cuts width, spacing and text size by 1% of their current value, so all
            // three shrink geometrically. In the example, four steps give about 960.6 px, still
            // too wide; the fifth gives about 951 px, so cells become about 142 px and gaps 19 px.
            tmpItemWidth -= tmpItemWidth / 100
            tmpItemSpacing -= tmpItemSpacing / 100
            tmpTextSize -= tmpTextSize / 100
            tmpOpt = tmpItemWidth * binding.pvCode.itemCount + tmpItemSpacing * (binding.pvCode.itemCount - 1)

            // Because each step multiplies a positive width by 0.99, the row always fits
            // eventually. Applied sizes are truncated to whole pixels, which only narrows the row,
            // and the text size is floored at 10 dp.
            if (tmpOpt > 0 && tmpOpt <= viewWidth) {
                binding.pvCode.itemWidth = tmpItemWidth.toInt()
                binding.pvCode.itemSpacing = tmpItemSpacing.toInt()
                binding.pvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTextSize.coerceAtLeast(requireContext().dp(10)))
                break
            }
        }
    }

    /**
     * Alpha is reset to 1 because fadeOutMessage leaves the view transparent.
     */
    private fun showMessage(message: String) {
        binding.tvError.text = message
        binding.tvError.alpha = 1.0f
        ViewUtils.show(binding.tvError)
    }

    /**
     * Focus and keyboard are requested only when the code field is on screen, since
     * setInputVisible may have hidden it.
     */
    private fun requestCodeFocus() {
        if (isActive() && ViewUtils.isVisible(binding.pvCode)) {
            binding.pvCode.requestFocus()
            showKeyboardFor(this, binding.pvCode)
        }
    }

    /**
     * Returns early when the progress bar is already showing, so its background and message are
     * not applied again. With opaqueBackground the colour read from BackgroundLoadingPanel gets
     * full alpha (255); otherwise it keeps its own alpha. The loader is turned off before
     * showLoading, and the countdown is faded out while loading shows.
     */
    private fun showProgress(message: String?, opaqueBackground: Boolean) {
        val progressBar = (activity as? SheetView)?.getContainerView() as? PriravikProgressBar
        if (progressBar?.isShowing == true) {
            return
        }
        val backgroundColor = AppUtils.getColorFromAttr(requireActivity(), R.attr.BackgroundLoadingPanel, -1)
        ((activity as? SheetView)?.getContainerView() as? PriravikProgressBar)?.setLoaderBackgroundColor(
            if (opaqueBackground) ColorUtils.setAlphaComponent(backgroundColor, 255) else backgroundColor
        )
        ((activity as? SheetView)?.getContainerView() as? PriravikProgressBar)?.setLoaderVisible(false)
        (activity as? SheetView)?.showLoading(message, false)
        clearResendTimerAlpha()
    }

    /**
     * A Yes answer comes back to onDialogResult with requestCodeRecover and starts
     * viewModel.recoverProfile; onSendCodeTypeSelected with the same code cancels recovery
     * instead.
     */
    private fun showRecoverProfileDialog() {
        showConfirmDialog(this,
            getString(R.string.ConfirmRecoverProfileTitle),
            getString(R.string.ConfirmRecoverProfileDescription),
            false,
            getString(R.string.Yes), getString(R.string.No), null,
            requestCodeRecover
        )
    }

    /**
     * Shows the first value at once, formatting a GMT Date of the remaining seconds so the fields
     * read as a duration; later ticks use AppUtils.formatTime. Example: 90 seconds shows 01:30,
     * and 3700 seconds adds the hour field, giving 01:01:40. A fresh Handler then posts a tick
     * every 1000 ms.
     */
    private fun startResendTimer(seconds: Int) {
        // The counter is captured by the Runnable below; each startResendTimer call gets its own.
        val remainingSeconds = AtomicInteger(seconds)
        val day = if (remainingSeconds.get() / 60.0f / 60.0f >= 25) "DD:" else ""
        val hour = if (remainingSeconds.get() / 60.0f / 60.0f >= 1) "kk:" else ""
        val minuteAndSecond = "mm:ss"
        val sdf = SimpleDateFormat("$day$hour$minuteAndSecond", Locale.US)
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"))
        val formatted = sdf.format(Date(remainingSeconds.get() * 1000L))
        val remainingDuration = String.format(getString(R.string.ResendTimerFmt), formatted)
        binding.tvResendTimer.text = if (LocaleSettings.isRtl()) remainingDuration.wrap() else remainingDuration
        binding.tvResendTimer.alpha = 1.0f
        ViewUtils.show(binding.tvResendTimer)
        // Ticks of an earlier countdown are removed before the Handler is replaced, so two
        // countdowns never update the same label.
        handler?.removeCallbacksAndMessages(null)
        // Uses the calling thread's looper, or the main looper when that thread has none.
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        val handlerTask: Runnable = object: Runnable {
            override fun run() {
                // Once isActive() is false the tick returns without reposting, ending the
                // countdown.
                if (!isActive()) {
                    return
                }
                // If the label was hidden, for example by a zero from resendTimerLiveData, the
                // tick neither counts down nor reposts.
                if (ViewUtils.isVisible(binding.tvResendTimer)) {
                    remainingSeconds.set(remainingSeconds.get() - 1)
                    // At zero the label keeps its last text, no further tick is posted, and
                    // viewModel.showCodeSentState takes over.
                    if (remainingSeconds.get() <= 0) {
                        viewModel.showCodeSentState(requireContext())
                    } else {
                        val remainingDuration = String.format(getString(R.string.ResendTimerFmt), AppUtils.formatTime(remainingSeconds.get()))
                        binding.tvResendTimer.text = if (LocaleSettings.isRtl()) remainingDuration.wrap() else remainingDuration
                        handler?.postDelayed(this, 1000)
                    }
                }
            }
        }
        handler?.postDelayed(handlerTask, 1000)
    }

    /**
     * With a phone number the dialog offers call and Close, and a positive answer reaches
     * onDialogResult; without one it has only Close, and that answer is logged as onUnableLoginNo.
     */
    private fun showLoginProblems() {
        val hasPhoneNumber = viewModel.hasPhoneNumber()
        showConfirmDialog(this,
            null,
            StringExtension.fromHtml(getString(if (hasPhoneNumber) R.string.LoginProblemsContent else R.string.LoginProblemsWithoutCallCenterContent)),
            true,
            getString(if (hasPhoneNumber) R.string.call else R.string.Close), null, if (hasPhoneNumber) getString(R.string.Close) else null,
            requestCodeLoginProblems
        )
    }

    /**
     * The null check stops a second registration from repeated onStart calls, and
     * AppUtils.isSmsRetrieverAvailable gates the whole setup. Each SMS_RETRIEVED broadcast goes to
     * viewModel.handleSmsRetrieved. If registering throws or the retriever task fails, the
     * receiver is unregistered and the field reset, so a later onStart can try again.
     */
    private fun registerSmsReceiver() {
        if (smsReceiver == null && AppUtils.isSmsRetrieverAvailable(requireContext())) {
            smsReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    viewModel.handleSmsRetrieved(intent)
                }
            }
            try {
                requireContext().registerReceiver(smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
                SmsRetriever.getClient(requireContext()).startSmsRetriever().addOnFailureListener {
                    unregisterSmsReceiver()
                }
            } catch (e: Throwable) {
                unregisterSmsReceiver()
            }
        }
    }

    private fun unregisterSmsReceiver() {
        // Wrapped in runCatching because it can run for a receiver whose registration threw, and
        // requireContext throws once detached; the field is cleared either way.
        smsReceiver?.let { runCatching { requireContext().unregisterReceiver(it) } }
        smsReceiver = null
    }

    /**
     * true hides the code field, shows the help button and logs a blocked-login event; false does
     * the opposite. The observer treats a null value as false.
     */
    private fun setInputVisible(visible: Boolean) {
        if (visible) {
            loginCodeAnalytics.onLoginBlocked()
            ViewUtils.hide(binding.pvCode)
            ViewUtils.show(binding.bHelp)
        } else {
            ViewUtils.show(binding.pvCode)
            ViewUtils.hide(binding.bHelp)
        }
    }

    /**
     * The title observer always passes false, so title updates leave the keyboard alone.
     */
    private fun setTitleText(text: CharSequence?, hideKeyboard: Boolean) {
        if (hideKeyboard) {
            KeyboardUtils.hide(binding.inputContainer)
        }

        binding.tvTitle.text = text
    }

    /**
     * Only types whose isEnabled is true are offered (null counts as disabled); if none remain the
     * resend button is hidden. With one type a tap resends through it directly; with more, a tap
     * opens a popup list anchored to the button.
     */
    private fun setSendCodeTypes(sendCodeTypes: List<SendCodeType>?) {
        val list = sendCodeTypes?.filter { it.isEnabled == true }
        if (list.isNullOrEmpty()) {
            ViewUtils.hide(binding.bResend)
        } else {
            binding.bResend.setCallbacks(object : TextAccentButton.ButtonCallbacks {

                override fun onClick(index: Int) {
                    if (list.size == 1) {
                        viewModel.resendButtonClick(requireContext(), list[0])
                    } else {
                        // An open popup is dismissed before a new one is made, so at most one
                        // exists; onStop dismisses it too.
                        popupWindow?.dismiss()
                        popupWindow = null
                        popupWindow = ListPopupWindow(binding.bResend.context).apply {
                            // INPUT_METHOD_NOT_NEEDED lets the popup be placed over the soft
                            // keyboard.
                            inputMethodMode = ListPopupWindow.INPUT_METHOD_NOT_NEEDED
                            anchorView = binding.bResend
                            setAdapter(SendCodeTypeAdapter(binding.bResend.context, list))
                            setOnItemClickListener { _, _, position, _ ->
                                if (isActive() && position >= 0 && position < list.size) {
                                    viewModel.resendButtonClick(requireContext(), list[position])
                                }
                                popupWindow?.dismiss()
                                popupWindow = null
                            }
                        }.apply {
                            show()
                        }
                    }
                }
            })
            ViewUtils.show(binding.bResend)
        }
    }

    private fun finishWithCancel() {
        callbacks?.onResult(Activity.RESULT_OK, null)
    }

    /**
     * The MainActivityV2 Intent is handed to the callbacks, not started here.
     */
    private fun navigateToMain() {
        callbacks?.onResult(Activity.RESULT_OK, Intent(requireActivity(), MainActivityV2::class.java))
    }

    private fun notifySendCodeResult(countryInfo: CountryInfo?,
                                     number: String?,
                                     sendCodeTypeList: List<SendCodeType>?,
                                     e: Exception?) {
        callbacks?.onSendCodeResult(countryInfo, number, sendCodeTypeList, e)
    }

    private fun notifyRequiredFields(requiredProfileFields: List<RequiredProfileField>) {
        callbacks?.onRequiredFields(requiredProfileFields)
    }

    /**
     * Does nothing without callbacks. The Intent always uses point index 0 and asks for near
     * drivers; the previous address is added only when a point is given. The result code passed is
     * null.
     */
    private fun openAddressSearch(point: RoutePointResponse?) {
        callbacks?.let {
            val intent = Intent(requireActivity(), AddressSearchActivity::class.java)
            intent.putExtra("extraNavigateToMain", true)
            intent.putExtra("extraPointIndex", 0)
            intent.putExtra("extraShowNearDrivers", true)
            if (point != null) {
                intent.putExtra("extraPreviousAddress", point)
            }
            it.onResult(null, intent)
        }
    }

    private fun showResendTimer() {
        if (ViewUtils.isVisible(binding.tvResendTimer)) {
            binding.tvResendTimer.alpha = 1.0f
        }
    }

    /**
     * Analytics are tagged with the host activity's simple class name, and a null result counts as
     * an error. A dialog opens only when the response carries a message; its OK answer calls
     * viewModel.navigateAfterLogin through onDialogResult, so a result without a message does not
     * navigate from here.
     */
    private fun onPromoCodeActivated(result: ActivatePromoCodeResponse?) {
        val screenName = requireActivity().javaClass.simpleName
        if (result?.success == true) {
            promoCodeAnalytics.trackPromoOk(screenName)
        } else {
            promoCodeAnalytics.trackPromoError(screenName)
        }
        result?.message?.let {
            showMessageDialog(this, it, false, getString(R.string.Ok), null, null, requestCodePromo)
        }
    }

    override fun onDialogResult(requestCode: Int) {
        when (requestCode) {
            requestCodeLoginProblems -> {
                // The phone number check is made again when the answer arrives, so it matches the
                // dialog variant shown only if the view model's state has not changed meanwhile.
                if (viewModel.hasPhoneNumber()) {
                    loginCodeAnalytics.onOperatorCallOk()
                    viewModel.showProgramErrorIfNoNetwork(requireContext())
                } else {
                    loginCodeAnalytics.onUnableLoginNo()
                }
            }
            requestCodePromo -> {
                viewModel.navigateAfterLogin()
            }
            requestCodeRecover -> {
                viewModel.recoverProfile(requireContext())
            }
        }
    }

    /**
     * Only the value of requestCodeRecover is acted on, cancelling profile recovery; every other
     * index is ignored.
     */
    override fun onSendCodeTypeSelected(index: Int) {
        when (index) {
            requestCodeRecover -> viewModel.cancelProfileRecovery()
        }
    }

    /**
     * Base handling runs first, then the view model handles the same exception, null included.
     */
    override fun onFailure(e: Exception?) {
        super.onFailure(e)
        viewModel.handleAuthException(requireContext(), e)
    }

    /**
     * The snackbar is anchored to snackbarAnchor so it sits above that view; when SnackbarFactory
     * gives null, the base class implementation is used.
     */
    override fun showSnackbar(message: String?, errorDuration: Int): Snackbar? {
        val snackbar = SnackbarFactory.make(binding.snackbarAnchor, message, errorDuration)
        if (snackbar != null) {
            snackbar.setAnchorView(binding.snackbarAnchor)
            return snackbar
        }
        return super.showSnackbar(message, errorDuration)
    }

    /**
     * Publishing navigation data is a side effect of the query; the answer is always false.
     */
    override fun isFlagSet(): Boolean {
        viewModel.publishNavigationData()
        return false
    }

    /**
     * Dismissing the login-problems dialog is logged like declining it; onDialogNegative does the
     * same, and other dialogs are ignored.
     */
    override fun onDialogCancel(requestCode: Int) {
        if (requestCode == requestCodeLoginProblems) {
            loginCodeAnalytics.onUnableLoginNo()
        }
    }

    override fun onDialogNegative(requestCode: Int) {
        if (requestCode == requestCodeLoginProblems) {
            loginCodeAnalytics.onUnableLoginNo()
        }
    }

    /**
     * The host activity is null before attach and after detach.
     */
    override fun getContextOrActivity(): Context? {
        return activity
    }

    /**
     * Runs from onStart when auto login is enabled; after base handling the flow continues through
     * viewModel.onContinue.
     */
    override fun onAutoLogin() {
        super.onAutoLogin()
        viewModel.onContinue(requireContext())
    }

    /**
     * ADJUST_RESIZE is set on the host activity's window so the content is resized, not covered,
     * when the keyboard opens; it is not reset here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        binding = LoginCodeBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Clears everything that could call into a detached fragment: the callbacks, the SMS receiver
     * and any pending countdown ticks. The receiver is dropped before super.onDetach, while
     * requireContext still works.
     */
    override fun onDetach() {
        callbacks = null
        unregisterSmsReceiver()
        handler?.removeCallbacksAndMessages(null)
        handler = null

        super.onDetach()
    }

    // The scroll listener sits on the window's observer, so it is removed while the view is still attached
    override fun onPause() {
        binding.scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        // Focus and keyboard are requested only when no loading overlay is up, so the keyboard
        // does not open beneath it.
        if (!isProgressVisible()) {
            requestCodeFocus()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The receiver is dropped once state is saved; the next onStart registers it again because
        // the field is null.
        unregisterSmsReceiver()
    }

    override fun onStart() {
        super.onStart()
        registerSmsReceiver()
        if (authPresenter.isAutoLoginEnabled) {
            onAutoLogin()
        }
    }

    override fun onStop() {
        // The popup is anchored to a view of this fragment, so it is closed when the screen stops.
        popupWindow?.dismiss()
        popupWindow = null

        super.onStop()
    }

    /**
     * All observers use viewLifecycleOwner, so they stop when the view is destroyed and are bound
     * again with a new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.spannedMessageLiveData.observe(viewLifecycleOwner) {
            setTitleText(it, false)
        }

        // Each value from remainingSecondsLiveData is used as the number of code cells.
        viewModel.remainingSecondsLiveData.observe(viewLifecycleOwner) {
            setCodeLength(it)
        }

        viewModel.loadingStateLiveData.observe(viewLifecycleOwner) {
            if (it.isLoading) {
                showProgress(it.message, it.isBlocking)
            } else {
                hideProgress()
            }
        }

        viewModel.autoFilledCodeLiveData.observe(viewLifecycleOwner) {
            try {
                // setText also fires the text watcher below, so an auto-filled code is checked
                // just like a typed one; a throw here is ignored and the field keeps its old text.
                binding.pvCode.setText(it)
            } catch (e: Throwable) { }
        }

        viewModel.errorTextLiveData.observe(viewLifecycleOwner) { text ->
            if (text.isNullOrEmpty()) {
                fadeOutMessage()
            } else {
                showMessage(text)
            }
        }

        viewModel.loadingFlagLiveData.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) {
                requestCodeFocus()
            } else {
                hideKeyboard()
            }
        }

        viewModel.sendCodeTypeListLiveData.observe(viewLifecycleOwner) {
            setSendCodeTypes(it)
        }

        viewModel.resendTimerLiveData.observe(viewLifecycleOwner) { seconds ->
            if (seconds > 0) {
                startResendTimer(seconds)
            } else {
                hideResendTimerView()
            }
        }

        viewModel.showCodeFieldLiveData.observe(viewLifecycleOwner) {
            setInputVisible(it == true)
        }

        viewModel.programErrorLiveData.observe(viewLifecycleOwner) { message ->
            showToast(message, 0)
        }

        viewModel.activatePromoResultLiveData.observe(viewLifecycleOwner) {
            onPromoCodeActivated(it)
        }

        viewModel.codeSentEventLiveData.observe(viewLifecycleOwner) {
            showRecoverProfileDialog()
        }

        viewModel.userLoggedInLiveData.observe(viewLifecycleOwner) {
            // Logins from this stream are always reported with the "manual" label; the auto-login
            // path goes through onAutoLogin instead.
            authPresenter.authorize(it, "manual")
        }

        viewModel.profileRecoveryEventLiveData.observe(viewLifecycleOwner) {
            finishWithCancel()
        }

        viewModel.requiredFieldsLiveData.observe(viewLifecycleOwner) {
            it?.let { notifyRequiredFields(it) }
        }

        viewModel.routePointLiveData.observe(viewLifecycleOwner) {
            openAddressSearch(it)
        }

        viewModel.redirectEventLiveData.observe(viewLifecycleOwner) {
            navigateToMain()
        }

        viewModel.navigationEventLiveData.observe(viewLifecycleOwner) {
            // A null event still notifies, passing null for every field.
            notifySendCodeResult(it?.countryInfo, it?.number, it?.sendCodeTypeList, it?.e)
        }

        viewModel.restoreState(requireActivity(), arguments)

        // Done only hides the keyboard; the code is already checked on every text change.
        binding.pvCode.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
                true
            } else {
                false
            }
        }

        // A state list uses the first entry that matches: selected gets the text colour, focused
        // and all other states the hint colour. The empty set must stay last because it matches
        // any state.
        val codeLineState = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_focused),
            IntArray(0)
        )
        val codeLineColor = intArrayOf(
            binding.pvCode.currentTextColor,
            binding.pvCode.currentHintTextColor,
            binding.pvCode.currentHintTextColor
        )
        binding.pvCode.setLineColor(ColorStateList(codeLineState, codeLineColor))

        binding.pvCode.addTextChangedListener(object: AbsTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // In right-to-left locales the text is rewritten wrapped, with this watcher
                // removed meanwhile so setText does not re-enter it.
                if (LocaleSettings.isRtl()) {
                    binding.pvCode.removeTextChangedListener(this)
                    binding.pvCode.setText(s.wrap())
                    binding.pvCode.addTextChangedListener(this)
                }
                // The text is unwrapped before logging and checking, so checkCode always gets the
                // bare code; every change, partial or complete, is checked.
                val code = s.unwrap().toString()
                loginCodeAnalytics.onCodeEntered(code, count)
                viewModel.checkCode(requireContext(), code)
            }
        })

        // Returning true consumes every touch, so the field's own touch handling never runs and a
        // tap only focuses it and opens the keyboard.
        binding.pvCode.setOnTouchListener { v, event ->
            requestCodeFocus()
            true
        }

        binding.bHelp.setOnClickListener {
            loginCodeAnalytics.onUnableLogin()
            showLoginProblems()
        }

        (activity as? SheetView)?.getContainerView()?.let {
            // The loader is hidden when the view is created; showProgress hides it again each time
            // it shows.
            if (it is PriravikProgressBar) {
                it.setLoaderVisible(false)
            }
        }

        val fonts = arrayOf<TextView>(binding.tvTitle, binding.pvCode, binding.tvError, binding.tvResendTimer)
        FontManager.setRegular(*fonts)
    }
}
