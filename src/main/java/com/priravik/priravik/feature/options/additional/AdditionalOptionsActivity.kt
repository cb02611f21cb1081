/*
 * Shows an order's extra options with a comment field and a phone field, and returns RESULT_OK
 * when closed. The IntentFactory methods pack the caller's flags and blocked option ids into
 * extras, and viewModel.applyIntent hands them to AdditionalOptionsViewModel, whose LiveData
 * streams drive the screen. An options emission rebuilds the option views and starts a price
 * calculation, and its result fills the price button. Edits flow back: option values recalculate
 * at once, the comment goes to the view model after a one-second delay, and onPause caches the
 * comment and phone.
 */
package com.priravik.priravik.feature.options.additional

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.options.OptionsViewFactory
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.ui.widgets.PriceTextAccentButton
import com.priravik.tools.AbsTextWatcher
import utils.SnackbarFactory
import utils.ThreadUtils
import app.analytics.WishScreenListener
import app.binding.ActivityAdditionalOptionsBinding
import app.extensions.hide
import app.extensions.setVisible
import app.extensions.setupActionBar
import app.extensions.show
import com.priravik.priravik.struct.OptionState
import app.model.OrderView
import app.ui.FontManager
import ui.controls.DelayedTextChangeListener
import config.AppComponent

class AdditionalOptionsActivity : AdditionalOptionsActivityBase() {

    companion object IntentFactory {
        /**
         * Builds the launch intent for an activity caller, with extras "options", "canCalculate",
         * "template" and "all_options"; by default nothing is blocked and both flags are false.
         */
        fun createIntent(
            activity: Activity,
            canCalculate: Boolean,
            blockedOptions: ArrayList<Int> = arrayListOf(),
            isTemplate: Boolean = false,
            allOptions: Boolean = false,
        ) = Intent(activity, AdditionalOptionsActivity::class.java).apply {
            putIntegerArrayListExtra("options", blockedOptions)
            putExtra("canCalculate", canCalculate)
            putExtra("template", isTemplate)
            putExtra("all_options", allOptions)
        }

        /**
         * Fragment variant: it also sets "order" but leaves "template" unset, and the fragment's
         * context is the intent's context.
         */
        fun createIntentFromFragment(
            fragment: Fragment,
            isOrder: Boolean,
            canCalculate: Boolean,
            blockedOptions: ArrayList<Int>,
            allOptions: Boolean,
        ) = Intent(fragment.context, AdditionalOptionsActivity::class.java).apply {
            putExtra("order", isOrder)
            putIntegerArrayListExtra("options", blockedOptions)
            putExtra("canCalculate", canCalculate)
            putExtra("all_options", allOptions)
        }
    }

    private lateinit var binding: ActivityAdditionalOptionsBinding
    private val viewModel: AdditionalOptionsViewModel by viewModels()
    /**
     * Nullable so onDestroy and the contact picker can run even when onCreate returned before
     * registering it.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Not assigned here, so it must be set before onCreate reaches the analytics call at its end;
     * reading an unassigned lateinit property throws.
     */
    lateinit var eopAnalytics: WishScreenListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdditionalOptionsBinding.inflate(layoutInflater)
        // When the content view cannot be set, setup stops here: no launcher, no observers and no
        // applyIntent.
        if (!setContentViewSafely(binding.root)) return
        // Registered during onCreate because activity result callers must register before the
        // activity is started; the result comes back in onContactPicked.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onContactPicked(it)
        }
        initViews()
        // Each emission replaces every option view, then marks the data loaded and asks for a new
        // price, so a reload also recalculates.
        viewModel.options.observe(this) { (order, options, blockedOptions) ->
            renderOptions(order, options, blockedOptions)
            viewModel.markLoaded()
            viewModel.calculate()
        }
        viewModel.comment.observe(this) {
            binding.optionsFooter.commentEdit.setText(it)
        }
        viewModel.tariffFlag.observe(this) {
            binding.optionsFooter.tariffFlagView.setVisible(it)
        }
        viewModel.phones.observe(this) {
            binding.optionsFooter.phoneEdit.setFormatter(it.second)
            // The stored number gets a leading "+" for display; a blank number clears the field
            // instead of showing a lone "+".
            binding.optionsFooter.phoneEdit.setText(if(it.first.isBlank()) "" else "+${it.first}")
        }
        viewModel.loginRequired.observe(this) {
            binding.optionsFooter.loginRequiredView.setVisible(it)
        }
        viewModel.calculateState.observe(this) { (canCalculate, orderVisible) ->
            updateButtonVisibility(canCalculate, orderVisible)
        }
        viewModel.calculateResult.observe(this) { (result, tariff) ->
            updatePriceInfo(result, tariff)
        }
        viewModel.closeEvent.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        viewModel.applyIntent(intent)
        // Reports the caller's short class name, or an empty string when the screen was not
        // started for a result and there is no calling activity.
        eopAnalytics.onWishScreen(callingActivity?.shortClassName ?: "")
    }

    /**
     * With canCalculate true both parts are shown; with canCalculate false and orderVisible true
     * the order part is hidden and calculate shown; with both false calculate is hidden and the
     * order part keeps its previous state.
     */
    private fun updateButtonVisibility(isCanCalculate: Boolean, isOrderVisible: Boolean) {
        if (isCanCalculate) {
            binding.priceButton.isCalculateVisible = true
            binding.priceButton.isOrderVisible = true
        } else {
            if (isOrderVisible) {
                binding.priceButton.isOrderVisible = false
                binding.priceButton.isCalculateVisible = true
            } else {
                binding.priceButton.isCalculateVisible = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resultLauncher?.unregister()
    }

    /**
     * Opens the contacts picker limited to phone entries; any failure to launch, such as no app
     * handling the pick, ends in a short error snackbar.
     */
    private fun onPickContactClick(v: View) {
        eopAnalytics.onSelectContact()
        try {
            resultLauncher?.run {
                Intent(Intent.ACTION_PICK).apply {
                    type = "vnd.android.cursor.dir/phone_v2"
                }.also {
                    launch(it)
                }
            }
        } catch (e: Throwable) {
            showSnackbar(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
        }
    }

    private fun onScrolled() {
        hideKeyboard()
    }

    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            eopAnalytics.onWish()
        }
    }

    private fun onTestOrderClick(view: View) {
        // Fills the comment with a fixed test marker; the button that calls this is visible only
        // when AppComponent reports test orders enabled.
        binding.optionsFooter.commentEdit.setText("!mobiledev!! Тестовый заказ!")
    }

    private fun onContactPicked(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            result.data?.let {
                // Uses the first element of the parsed contact as the phone text; a cancelled pick
                // or missing data leaves the field unchanged.
                binding.optionsFooter.phoneEdit.setText(ThreadUtils.parseContact(this, it)?.first)
            }
        }
    }

    private fun renderOptions(
        order: OrderView,
        options: List<Option>,
        blockedOptions: List<Int>
    ) {
        // Old views are removed first so a repeated options emission does not stack duplicates.
        binding.extraOptionsContainer.removeAllViews()
        val inflater = LayoutInflater.from(this)
        val optionsFactory = OptionsViewFactory(
            activity = this,
            inflater = inflater,
            listener = object : OptionsViewFactory.OptionsViewListener {
                override fun onValueChanged(option: Option, value: String?) {
                    // nothing to update when both the new and the stored value are blank
                    if (value.isNullOrBlank() && option.comment.isNullOrBlank()) return
                    // A blank value with a non-blank stored comment always counts as a change.
                    // Example: stored "x", new "" stores "" and recalculates; stored "a", new "a"
                    // does nothing.
                    if (value.isNullOrBlank() || value != option.comment) {
                        option.comment = value
                        eopAnalytics.onOptionChange(option)
                        viewModel.calculate()
                    }
                }
            }
        )
        options.forEach { option ->
            val view = when (option.stateFor(order)) {
                OptionState.DISABLED ->
                    optionsFactory.createOptionView(
                        parent = binding.extraOptionsContainer,
                        option = option,
                        enabled = true,
                        checkSelectedState = true
                    )

                OptionState.HIDDEN -> {
                    option.comment = ""
                    optionsFactory.createOptionView(
                        parent = binding.extraOptionsContainer,
                        option = option,
                        enabled = blockedOptions.contains(option.id),
                        checkSelectedState = true,
                    ).also { it.hide() }
                }

                else -> optionsFactory.createOptionView(
                    parent = binding.extraOptionsContainer,
                    option = option,
                    enabled = blockedOptions.contains(option.id),
                    checkSelectedState = true,
                ).also { it.show() }
            }
            // The option id is stored on the view under R.integer.option_id so code holding only
            // the view can map it back to its option.
            view.setTag(R.integer.option_id, option.id)
            binding.extraOptionsContainer.addView(view)
        }
        // Runs once, after every option view has been added to the container.
        OptionsViewFactory.arrange(binding.extraOptionsContainer)
    }

    private fun updatePriceInfo(data: CalculateResponse?, tariff: Tariff?) {
        // A missing, failed or untitled response shows a dash and clears the subtitle.
        if (data == null || !data.success || data.title.isNullOrBlank()) {
            binding.priceButton.setPriceTitleText(getString(R.string.mdash))
            binding.priceButton.setPriceSubtitleText(null)
            return
        }
        // With a named tariff the title becomes the R.string.price format of tariff name and price
        // title; otherwise the bare price title is shown.
        if (tariff == null || tariff.name.isNullOrEmpty()) {
            binding.priceButton.setPriceTitleText(data.title)
        } else {
            binding.priceButton.setPriceTitleText(
                getString(R.string.price, tariff.name, data.title)
            )
        }
        binding.priceButton.setPriceSubtitleText(data.subtitle)
    }

    /**
     * Uses the factory snackbar anchored to the price button so it appears above it, and falls
     * back to the base snackbar when the factory returns null.
     */
    override fun makeSnackbar(message: String?, duration: Int): Snackbar {
        SnackbarFactory.create(
            anchorView = binding.priceButton,
            text = message,
            duration = duration
        )?.also {
            it.anchorView = binding.priceButton
            return it
        }
        return super.makeSnackbar(message, duration)
    }

    /**
     * Called from onCreate after binding is inflated, since every step here reads binding.
     */
    override fun initViews() {
        super.initViews()
        toolbar = binding.toolbar.toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setupActionBar(this@AdditionalOptionsActivity)
            setHomeActionContentDescription(R.string.back)
            setTitle(R.string.DetailsTitle)
        }
        // Any scroll of the content hides the keyboard.
        binding.scrollContent.viewTreeObserver.addOnScrollChangedListener {
            onScrolled()
        }
        binding.optionsFooter.commentEdit.addTextChangedListener(
            DelayedTextChangeListener(1_000L, null) { text -> viewModel.setComment(text) }
        )
        binding.optionsFooter.commentEdit.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                onFocusChanged(view, hasFocus)
            }
        binding.optionsFooter.testOrderButton.apply {
            setVisible(AppComponent.get().isTestOrderEnabled())
            setOnClickListener {
                onTestOrderClick(it)
            }
        }
        binding.optionsFooter.phoneEdit.addTextChangedListener(object : AbsTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Every phone text change is reported to analytics, including text set in code,
                // such as a picked contact.
                eopAnalytics.onOtherPhone(s.toString())
            }
        })
        binding.optionsFooter.phoneLayout.show()
        binding.optionsFooter.phoneLayout.setEndIconOnClickListener { onPickContactClick(it) }
        binding.priceButton.callbacks = object : PriceTextAccentButton.Callbacks {
            override fun onButtonClick() {
                // The price button acts as back, which sets RESULT_OK before closing.
                onBackPressed()
            }
        }
        FontManager.applyFontsToViews(
            binding.optionsFooter.phoneLayout,
            binding.optionsFooter.phoneEdit,
            binding.optionsFooter.commentLayout,
            binding.optionsFooter.commentEdit,
            binding.optionsFooter.footerLabel
        )
    }

    override fun onPause() {
        super.onPause()
        // Saving on pause keeps the current comment and the phone in international form even if
        // the one-second comment delay has not fired yet.
        viewModel.saveOptionsToCache(
            comment = binding.optionsFooter.commentEdit.text.toString(),
            otherPhone = binding.optionsFooter.phoneEdit.getInterPhone())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow goes back, then still falls through to the superclass handler.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The result is RESULT_OK on every back path, so the caller cannot tell a cancel from a
        // confirm by result code.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // The close event is sent each time the screen stops, not only when it finishes.
        eopAnalytics.onWishClose()
    }
}
