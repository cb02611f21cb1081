/*
 * Hosts the screens for one payment account in a single fragment container and switches between
 * details, history, premial info, premium program and replenishment sections, with debt info shown
 * as a dialog. The view model drives navigation: initViews subscribes to its LiveData events, and
 * each event calls one of the show or open methods. onCreate inflates the binding, registers two
 * result launchers, sets up the views and then asks the view model to load the method from the
 * launching intent. Results from the web view and identity activities go back to the view model or
 * reload the details fragment's cards. Each show method reuses a fragment found by its tag, or
 * replaces the container, then sets the action bar title and subtitle.
 */
package com.priravik.priravik.feature.payments.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.cpf.CPFActivity
import com.priravik.priravik.feature.cpf.ConfirmIdentityActivity
import com.priravik.priravik.feature.debt.DebtInfoFragment
import com.priravik.priravik.feature.other.web.WebViewActivity
import com.priravik.priravik.feature.premium.PremiumProgramFragment
import com.priravik.priravik.struct.IdentityRequirements
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.utils.typeface.XCustomTypefaceSpan
import app.dialog.PremialInfoFragment
import app.extensions.isTrue
import app.extensions.setupHomeIndicator
import app.ui.FontManager
import app.analytics.ArrearsContract
import app.analytics.PaymentsAnalytics
import app.binding.PaymentAccountBinding
import utils.SnackbarFactory
import payment.details.PaymentDetailsFragment
import history.HistoryFragment
import replenish.account.view.ReplenishAccountFragment
import javax.inject.Inject

class PaymentAccountActivity : PaymentBaseActivity() {
    /**
     * Assigned in onCreate and read by makeSnackbar and initViews, so neither may run before the
     * inflate.
     */
    private lateinit var binding: PaymentAccountBinding

    private val viewModel: PaymentAccountViewModel by viewModels()

    /**
     * Both launchers are nullable and every launch goes through a safe call, so a launch before
     * registration or after an early return in onCreate does nothing.
     */
    private var webViewLauncher: ActivityResultLauncher<Intent>? = null
    private var identityLauncher: ActivityResultLauncher<Intent>? = null

    @Inject
    lateinit var paymentsAnalytics: PaymentsAnalytics
    @Inject lateinit var arrearsContract: ArrearsContract

    override fun makeSnackbar(message: String?, duration: Int): Snackbar {
        // Anchors the snackbar to the coordinator layout and falls back to the base implementation
        // when the factory returns null.
        return SnackbarFactory.create(binding.coordinator, message, duration) ?: super.makeSnackbar(message, duration)
    }

    /**
     * Hands the toolbar and progress bar to the base class, then maps each view model event to one
     * navigation step; observers follow this activity's lifecycle.
     */
    override fun initViews() {
        super.initViews()

        toolbar = binding.toolbarLayout.toolbar
        setSupportActionBar(toolbar)
        setupHomeButton()
        progressBar = binding.progressLayout.progressBar
        binding.progressLayout.progressBar.hide()

        viewModel.methodLoaded.observe(this) { showPaymentDetails() }
        viewModel.history.observe(this) { showHistory() }
        viewModel.cardBindingFinished.observe(this) { openWebView() }
        viewModel.identityRequirements.observe(this) { openIdentityFlow(it) }
        // True shows the loading state with no message; false hides it.
        viewModel.cardBindingInProgress.observe(this) {
            if (it) showLoading(null) else hideLoading()
        }
        viewModel.reloadMethods.observe(this) { reloadDetailsCards() }
        viewModel.closeScreen.observe(this) { finish() }
    }

    // Any section other than the account details returns to the details on back.
    override fun onBackPressed() {
        val detailsFragment = findFragment(DetailsFragmentTag)
        // With no details fragment present (for example while history is showing), back swaps the
        // details in; with details present, default back handling runs.
        if (detailsFragment == null) {
            showPaymentDetails()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PaymentAccountBinding.inflate(layoutInflater)
        // If the content view cannot be set, onCreate stops here, so no launchers, listeners or
        // observers are set up.
        if (!setContentViewSafely(binding.root)) return

        // Registered during onCreate, as the Activity Result API requires. A result of OK with a
        // message extra shows the message and counts a successful binding, while OK without one
        // asks the view model to reload. The cards are reloaded for every result code, including
        // cancel.
        webViewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val data = it.data
                when {
                    data != null && data.hasExtra("message") -> {
                        showMessage(data.getStringExtra("message"))
                        paymentsAnalytics.trackCardBindingSuccess()
                    }
                    else -> {
                        viewModel.requestReload()
                    }
                }
            }
            reloadDetailsCards()
        }
        // On OK, card binding continues and the returned message is shown. On any other result,
        // binding continues only when the returned data carries extraSkipClicked set to true;
        // missing data or false leaves binding stopped.
        identityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                viewModel.startCardBinding(true)
                val data = it.data
                showMessage(data?.getStringExtra("message"), 0)
            } else {
                val data = it.data
                if (data != null) {
                    val skip = data.getBooleanExtra("extraSkipClicked", false)
                    if (skip) {
                        viewModel.startCardBinding(true)
                    }
                }
            }
        }

        // Shows the returned text only when it is present and not blank; the listener is tied to
        // this activity's lifecycle.
        supportFragmentManager.setFragmentResultListener("DebtInfoPanelRequestKey", this) { _, result ->
            (result.getString("text")?.takeIf { it.isNotBlank() })?.let {
                showMessage(it)
            }
        }
        // Observers are attached before the load starts and before the screen-opened event is
        // tracked.
        initViews()
        paymentsAnalytics.trackScreenOpened()
        viewModel.loadPaymentMethod(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases both launchers when the activity is destroyed.
        webViewLauncher?.unregister()
        identityLauncher?.unregister()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent goes only to the view model; getIntent still returns the launching intent
        // because setIntent is not called.
        viewModel.handleDeepLink(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up follows the same section logic as the system back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun findFragment(tag: String): Fragment? {
        // The lookup result is cast to PaymentDetailsFragment, and the method returns null when no
        // fragment has that tag. The only tag passed in is the details tag.
        return supportFragmentManager.findFragmentByTag(tag) as PaymentDetailsFragment?
    }

    private fun setupHomeButton() {
        // Returns without changes when there is no support action bar. initViews calls this after
        // setSupportActionBar.
        val actionBar: ActionBar = supportActionBar ?: return
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setupHomeIndicator(this)
        actionBar.setHomeActionContentDescription(R.string.back)
    }

    private fun reloadDetailsCards() {
        (findFragment(DetailsFragmentTag) as? PaymentDetailsFragment)?.reloadCards()
    }

    private fun showPaymentDetails() {
        // When isAlive is false, returns without touching fragments or the action bar.
        if (!isAlive) return

        hideLoading()

        // An existing details fragment is kept, so repeated methodLoaded events do not recreate
        // it. Its callbacks route each user action into this activity's navigation or into the
        // view model.
        val fragment = supportFragmentManager.findFragmentByTag(DetailsFragmentTag)
                as PaymentDetailsFragment?
        if (fragment == null) {
            supportFragmentManager.beginTransaction()
                    .replace(
                            R.id.fragment_container,
                            PaymentDetailsFragment.newInstance(
                                    viewModel.paymentMethod,
                                    object : PaymentDetailsFragment.Callbacks {
                                        override fun onAddCard() {
                                            paymentsAnalytics.trackAddCardClick()
                                            showReplenishment()
                                        }

                                        override fun onDeleteMethod(methodID: Int) {
                                            showHistory()
                                        }

                                        override fun onCardListChanged() {
                                            viewModel.startCardBinding(false)
                                        }

                                        override fun onPaymentInfoClick() {
                                            showPremiumInfo()
                                        }

                                        override fun onEditMethodClick() {
                                            showPremiumProgram()
                                        }

                                        override fun onDebtInfoRequested() {
                                            showDebtInfo()
                                        }
                                    }
                            ), DetailsFragmentTag
                    )
                    .commit()
        }

        val actionBar = supportActionBar
        if (actionBar != null) {
            // The account number is turned into a string before formatting, so number 42 fills the
            // format as "42".
            actionBar.title = String.format(
                    getString(R.string.account_title_with_number_sign),
                    viewModel.paymentMethod?.number?.toString()
            )
            try {
                // Applies the regular font across the whole name. If building the span throws, the
                // plain name is used instead.
                val builder = SpannableStringBuilder(viewModel.paymentMethod?.name)
                builder.setSpan(
                        XCustomTypefaceSpan("", FontManager.getRegularFont()),
                        0, builder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                actionBar.subtitle = builder
            } catch (ex: Exception) {
                ex.printStackTrace()
                actionBar.subtitle = viewModel.paymentMethod?.name
            }
        }
    }

    private fun showHistory() {
        if (!isAlive) return

        hideLoading()

        // An existing history fragment is reused. Its callbacks show or hide the activity's
        // loading state while history loads.
        if ((supportFragmentManager.findFragmentByTag(HistoryFragmentTag) as HistoryFragment?) == null) {
            supportFragmentManager.beginTransaction()
                    .replace(
                            R.id.fragment_container,
                            HistoryFragment.newInstance(object : HistoryFragment.Callbacks {
                                override fun onLoading(msg: String?) {
                                    showLoading(msg)
                                }

                                override fun onLoadingDone() {
                                    hideLoading()
                                }
                            }, viewModel.paymentMethod), HistoryFragmentTag
                    )
                    .commit()
        }

        supportActionBar?.also {
            it.setTitle(R.string.history_balance_title)
            // Clears the subtitle so the account name set by the details section does not stay on
            // screen.
            it.subtitle = ""
        }
    }

    private fun showPremiumInfo() {
        if (!isAlive) return

        hideLoading()

        // Created with the current method's premial info, which may be null when the method or its
        // info is absent.
        var fragment: PremialInfoFragment? = supportFragmentManager
                .findFragmentByTag(PremialInfoFragmentTag) as PremialInfoFragment?
        if (fragment == null) {
            fragment = PremialInfoFragment.newInstance(viewModel.paymentMethod?.premialInfo)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, PremialInfoFragmentTag)
                    .commit()
        }

        supportActionBar?.also {
            it.setTitle(R.string.info)
            it.subtitle = ""
        }
    }

    private fun showPremiumProgram() {
        if (!isAlive) return

        hideLoading()

        var fragment = supportFragmentManager.findFragmentByTag(PremiumProgramTag) as PremiumProgramFragment?
        if (fragment == null) {
            // Reuse by tag means an existing instance keeps whatever argument it was created with.
            fragment = PremiumProgramFragment.newInstance(true)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, PremiumProgramTag)
                    .commit()
        }

        supportActionBar?.also {
            it.setTitle(R.string.premium_program)
            it.subtitle = ""
        }
    }

    private fun showReplenishment() {
        if (!isAlive) return
        hideLoading()
        var fragmentReplenishment = supportFragmentManager.findFragmentByTag(ReplenishmentFragmentTag)
                as ReplenishAccountFragment?
        if (fragmentReplenishment == null) {
            // The success callback shows loading with the given message, and the failure callback
            // hides it.
            fragmentReplenishment = ReplenishAccountFragment.newInstance(object : ReplenishAccountFragment.Callbacks {
                override fun onSuccess(message: String?) {
                    showLoading(message)
                }

                override fun onFailure() {
                    hideLoading()
                }
            })
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragmentReplenishment, ReplenishmentFragmentTag)
                    .commit()
        }
        supportActionBar?.also {
            it.setTitle(R.string.account_replenishment)
            it.setSubtitle("")
        }
    }

    /**
     * Unlike the other sections there is no isAlive check, and a new dialog fragment is created on
     * every call.
     */
    private fun showDebtInfo() {
        hideLoading()
        val fragment = DebtInfoFragment()
        showDialogFragment(supportFragmentManager, fragment, DebtInfoFragmentTag)
    }

    private fun openWebView() {
        // Launches the web view with no extras; its result is handled by the launcher registered
        // in onCreate.
        webViewLauncher?.launch(Intent(this, WebViewActivity::class.java))
    }

    private fun openIdentityFlow(requirements: IdentityRequirements?) {
        identityLauncher?.launch(
                if (requirements?.confirmIdentity.isTrue()) {
                    ConfirmIdentityActivity.createIntent(this, requirements) ?: return
                } else {
                    CPFActivity.newIntent(this, requirements?.cpfOptional.isTrue())
                }
        )
    }

    companion object {
        /**
         * Each section has its own tag, so each show method finds only its own instance, and back
         * handling uses the details tag to tell whether details are showing.
         */
        private const val DetailsFragmentTag = "fragmentDetails"
        private const val ReplenishmentFragmentTag = "fragmentReplenishment"
        private const val HistoryFragmentTag = "fragmentHistory"
        private const val PremiumProgramTag = "fragmentPremiumProgram"
        private const val PremialInfoFragmentTag = "fragmentPremialInfo"
        private const val DebtInfoFragmentTag = "fragmentDebtInfo"

        fun newIntent(context: Context?, paymentMethod: PaymentMethod?): Intent {
            // The method goes into the extras under "payment_method". The view model gets the
            // whole intent in loadPaymentMethod.
            return Intent(context, PaymentAccountActivity::class.java).also {
                it.putExtra("payment_method", paymentMethod as Parcelable?)
            }
        }

        fun ownedPaymentIntent(context: Context?, ownedPayment: Boolean): Intent {
            return Intent(context, PaymentAccountActivity::class.java).also {
                // Sets only the "owned_payment" flag and no payment method.
                it.putExtra("owned_payment", ownedPayment)
            }
        }
    }
}
