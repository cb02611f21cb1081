/*
 * Shows one carrier's tariffs, lets the user pick one or several, and returns the chosen tariffs
 * to the caller as an activity result. onCreate reads the order, ride id, preselected tariff ids
 * and carrier id from the intent or saved state, then initViews fills the list and enqueues a
 * price calculation job whose sticky result event later pushes prices into the adapter. The
 * adapter holds the live selection; selectedTariffs mirrors it. Back, the home button, the select
 * button and a single-choice pick all end in tariffsSelected, which sets RESULT_OK and finishes.
 */
package com.priravik.priravik.feature.tariffs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orderacar.R
import com.priravik.priravik.api.ApiMethod
import com.priravik.priravik.di.components.TariffsActivityComponent
import com.priravik.priravik.di.modules.TariffsActivityModule
import com.priravik.priravik.events.CalculatePricesErrorEvent
import com.priravik.priravik.events.CalculatePricesEvent
import com.priravik.priravik.feature.analytics.TariffsActivityAnalytics
import com.priravik.priravik.jobs.RequestJob
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.status.Status
import com.priravik.priravik.ui.activities.BaseActivity
import com.priravik.priravik.ui.adapters.BaseTariffsAdapter
import com.priravik.priravik.ui.adapters.TariffsAdapter
import com.priravik.priravik.utils.BackgroundSetter
import com.priravik.priravik.utils.RequestFactory
import app.extensions.ViewUtils
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseTariffsActivity : BaseActivity(), BaseTariffsAdapter.Callbacks, TariffsView {
    @Inject
    lateinit var tariffsAnalytics: TariffsActivityAnalytics

    @Inject
    lateinit var tariffsPresenter: TariffsPresenter
    /**
     * Ids of the chosen tariffs; null when the intent or saved state carried no list, refreshed
     * from the adapter on every pick.
     */
    private var selectedTariffs: Set<Int>? = null

    private var adapter: TariffsAdapter? = null

    private var order: Order? = null
    private var ride: Status? = null
    /**
     * -1 when the intent has no carrier extra; passed to the presenter to choose which tariffs to
     * list.
     */
    private var selectedCarrierId: Int = 0

    /**
     * Built in injectDependencies; it stays null when appComponent is null, and then the lateinit
     * fields are never set and throw on first access.
     */
    protected var tariffsActivityComponent: TariffsActivityComponent? = null

    override fun getSnackbarView(): View {
        // Falls back to the base snackbar view when this layout has no content_layout.
        val v = findViewById<View>(R.id.content_layout)
        if (v != null) {
            return v
        }
        return super.getSnackbarView()
    }

    override fun injectDependencies() {
        super.injectDependencies()
        tariffsActivityComponent = appComponent?.plus(TariffsActivityModule(this))
        tariffsActivityComponent?.inject(this)
    }

    override fun cancelBackgroundTasks() {
        super.cancelBackgroundTasks()
        eventBus().f(this)
    }

    override fun onStart() {
        super.onStart()
        eventBus().d(this)
    }

    override fun initViews() {
        super.initViews()
        toolbar = findViewById(R.id.tool_bar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.f(true)
            it.d(true)
            it.c(R.drawable.back_button)
            it.b(R.string.back)
            it.d(R.string.Tariff)
        }
        findViewById<RecyclerView>(R.id.list_tariff).layoutManager = LinearLayoutManager(
            this
        )
        adapter = TariffsAdapter(this, this)
        // Rows are filled before prices are requested; prices are attached later by
        // onCalculatePricesEvent.
        adapter?.setTariffs(tariffsPresenter.getCarrierTariffs(selectedCarrierId), selectedTariffs)
        tariffCalculate()
        findViewById<RecyclerView>(R.id.list_tariff).adapter = adapter

        // Only the first preselected id is checked: if that tariff allows multiple choice, the
        // confirm footer is shown at once, deferred through the footer's post.
        selectedTariffs?.firstOrNull()?.let { tariff ->
            val selectedTariffFromAll = tariffsPresenter.findTariff(tariff)
            if (selectedTariffFromAll != null && selectedTariffFromAll.isMultiple) {
                findViewById<View>(R.id.tariff_footer).post { showSelectButton() }
            }
        }
        ViewUtils.applyStyle(findViewById<TextView>(R.id.tariff_select))
    }

    override fun setViewsListeners() {
        super.setViewsListeners()
        findViewById<TextView>(R.id.tariff_select).setOnClickListener {
            // Analytics gets the selected tariff objects, or an empty list when there are none.
            tariffsAnalytics.onTariffsConfirmed(tariffsPresenter.getTariffsByIds(adapter?.selectedTariffs)?.toList().orEmpty())
            tariffsSelected()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tariffs)
        tariffsAnalytics.onScreenShown()

        // Assigned in both branches; the intent default is -1, while getLong on saved state gives
        // 0 when the key is absent.
        val orderId: Long
        if (savedInstanceState == null) {
            intent.let {
                order = it.getParcelableExtra("order")
                orderId = it.getLongExtra("ride_id", -1)
                selectedTariffs = it.getIntegerArrayListExtra(TARIFFS_SELECTED)?.toSet()
                selectedCarrierId = it.getIntExtra("carrier", -1)
            }
        } else {
            savedInstanceState.getParcelable<Order>("order")?.let {
                order = it
            }
            orderId = savedInstanceState.getLong("ride_id")
            selectedTariffs =
                savedInstanceState.getIntegerArrayList("tariffs_selected")?.toSet()
            selectedCarrierId = savedInstanceState.getInt("carrier", -1)
        }
        // Looked up before initViews because tariffCalculate falls back to the ride when there is
        // no order.
        ride = ridesRepository().getRide(orderId)
        initViews()
        setViewsListeners()
    }

    /**
     * Sticky, so a result posted before this screen subscribed is still delivered; the adapter
     * must already exist from initViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onCalculatePricesEvent(event: CalculatePricesEvent) {
        if (isEventForJob(event, "calculate_prices_job")) {
            eventBus().e(event)
            adapter!!.setPrices(event.response)
        }
    }

    /**
     * Not sticky, so an error posted while unsubscribed is not delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalculatePricesErrorEvent(event: CalculatePricesErrorEvent) {
        if (isEventForJob(event, "calculate_prices_job")) {
            showSnackbar(getSnackbarView(), resources.getString(R.string.ProgramErrorMsg))
        }
    }

    override fun onDescriptionClicked(tariff: Tariff) {
        tariffsAnalytics.onDescriptionClicked()
        // && binds tighter than ||, so below Lollipop the description opens whatever the other two
        // checks return.
        if (BackgroundSetter.isAvailable(this) && packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            TariffDescriptionActivity.start(this, tariff.description)
        } else {
            showSnackbar(getSnackbarView(), resources.getString(R.string.ProgramErrorMsg))
        }
    }

    override fun onTariffSelected(multiple: Boolean, tariff: Tariff) {
        selectedTariffs = adapter?.selectedTariffs
        adapter?.selectedTariffs?.let {
            tariffsAnalytics.onTariffClicked(tariff, multiple, it)
        }
        // A single-choice pick returns at once; a multiple-choice pick only reveals the confirm
        // button.
        if (multiple) {
            showSelectButton()
        } else {
            tariffsSelected()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back returns the current selection as RESULT_OK instead of cancelling.
     */
    override fun onBackPressed() {
        tariffsSelected()
    }

    private fun showSelectButton() {
        // The visibility check keeps the slide-up animation from replaying on later taps.
        if (findViewById<View>(R.id.tariff_footer).visibility != View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
            // The animation's own duration is replaced by the system short animation time.
            anim.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            findViewById<View>(R.id.tariff_footer).startAnimation(anim)
            findViewById<View>(R.id.tariff_footer).visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("order", order)
        // Saves the ride's own id, or -1 with no ride, so a restore looks the same ride up again.
        outState.putLong("ride_id", ride?.rideId ?: -1)
        // Copied into an ArrayList because the Bundle API takes one; null when there is no adapter
        // yet.
        outState.putIntegerArrayList("tariffs_selected", adapter?.selectedTariffs?.let { ArrayList(it) })
        outState.putInt("carrier", selectedCarrierId)
    }

    // Prices are requested for a new order if there is one, otherwise for the existing ride
    private fun tariffCalculate() {
        // When both order and ride are null no request is made and the rows never get prices.
        order?.let {
            requestDispatcher().enqueue(
                RequestJob(
                    "calculate_prices_job", requestTag,
                    ApiMethod.TARIFFS_CALCULATE,
                    RequestFactory.createForOrder(applicationContext, it)
                )
            )
        } ?: run {
            ride?.let {
                requestDispatcher().enqueue(
                    RequestJob(
                        "calculate_prices_job", requestTag,
                        ApiMethod.TARIFFS_CALCULATE,
                        RequestFactory.createForRide(it, regionsRepository.getRegion(it.regionId))
                    )
                )
            }
        }
    }

    private fun tariffsSelected() {
        val result = Intent()
        // The extra holds whatever tariffs the presenter finds for the adapter's selected ids.
        result.putParcelableArrayListExtra("tariffs", tariffsPresenter.getTariffsByIds(adapter?.selectedTariffs))
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        /**
         * Intent extra key; saved state uses the same literal string.
         */
        const val TARIFFS_SELECTED = "tariffs_selected"
    }
}
