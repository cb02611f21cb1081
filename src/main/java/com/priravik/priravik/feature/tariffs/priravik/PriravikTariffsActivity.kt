/*
 * Lets the user check tariffs in a horizontal list and pick a carrier from a vertical list, then
 * returns the chosen tariffs and carrier as the activity result. The order, ride, selected tariff
 * ids and carrier id come from the launch intent, or from the saved bundle after recreation.
 * onStart fills the tariff adapter from the presenter for the current carrier. Each check change
 * rebuilds the carrier list for the new selection and starts a background recalculation that
 * pushes per-carrier results into the carrier adapter. Picking a carrier sets the result and
 * finishes.
 */
package com.priravik.priravik.feature.tariffs.priravik

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.n
import com.priravik.base.R
import com.priravik.priravik.api.ApiEndpoint
import com.priravik.priravik.feature.tariffs.TariffDescriptionActivity
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.ui.PaddingItemDecoration
import presentation.TariffsPresenter
import presentation.TariffsView
import databinding.TaxseeTariffsBinding
import base.BaseActivity
import adapters.CarriersAdapter
import adapters.TariffsAdapter
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import analytics.TariffsAnalytics
import utils.WebViewChecker
import di.Subscription
import modules.TariffsCallback
import converters.CarrierIds

class PriravikTariffsActivity : BaseActivity(), TariffsView {

    @Inject
    lateinit var tariffsPresenter: TariffsPresenter
    @Inject
    lateinit var tariffsAnalytics: TariffsAnalytics

    private var order: Order? = null
    private var ride: Status? = null
    /**
     * Null means no selection was passed in; it is handed to the presenter as is.
     */
    private var selectedTariffs: Set<Int>? = null
    private var carrierId: Int = 0

    private var tariffsAdapter: TariffsAdapter? = null
    private var carriersAdapter: CarriersAdapter? = null

    private var subscription: Subscription? = null
    /**
     * Stays NO_POSITION until the first onTariffSelected call, which is how that first call is
     * told apart from later ones.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    private lateinit var binding: TaxseeTariffsBinding

    private val tariffListener = object : TariffsAdapter.Listener {
        override fun onTariffDetails(tariff: Tariff) {
            tariffsAnalytics.onTariffSelected()
            // Both checks must pass, or only an error message is shown.
            if (WebViewChecker.isAvailable(this@PriravikTariffsActivity) && packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
                TariffDescriptionActivity.start(this@PriravikTariffsActivity, tariff.id, carrierId)
            } else {
                showMessage(getString(R.string.ProgramErrorMsg))
            }
        }

        override fun onTariffSelected(position: Int) {
            // Only the first selection calls the layout manager, with the position and 24 dp
            // converted to pixels (48 px at density 2.0); later selections just record the
            // position.
            if (this@PriravikTariffsActivity.selectedPosition == RecyclerView.NO_POSITION) {
                val lm = binding.listTariffs.layoutManager as LinearLayoutManager
                lm.B2(
                    position,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
                )
            }

            this@PriravikTariffsActivity.selectedPosition = position
        }

        override fun onTariffChecked(checked: Boolean, tariff: Tariff) {
            // Re-read from the adapter so the set reflects every check change; it must be updated
            // before tariffCalculate, which reads it.
            selectedTariffs = tariffsAdapter?.getSelectedIds()
            carriersAdapter?.setCarriers(tariffsPresenter.getCarriers(selectedTariffs) ?: emptyList(), carrierId)
            // При выборе/снятии галочки с тарифа идет перерасчет
            tariffCalculate()
        }

    }

    private val carrierListener = object : CarriersAdapter.Listener {
        override fun onCarrierSelected(carrier: Carrier) {
            carrierId = CarrierIds.toId(carrier.id)
            // The result holds the tariffs for the current selected ids under "tariffs" and the
            // chosen carrier under "carrier".
            setResult(RESULT_OK, Intent().apply {
                putParcelableArrayListExtra("tariffs", tariffsPresenter.getTariffsByIds(selectedTariffs))
                putExtra("carrier", carrier)
            })
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TaxseeTariffsBinding.inflate(
            layoutInflater
        )
        val view = binding.root
        // If this returns false, onCreate stops before reading extras or creating adapters, so the
        // null-safe adapter calls in onStart and the listeners do nothing.
        if (!initContentView(view)) return

        // A fresh launch reads the intent; a recreation reads the keys written by
        // onSaveInstanceState, so the two sets of key names must match.
        if (savedInstanceState == null) {
            intent.apply {
                order = getParcelableExtra("order")
                ride = getParcelableExtra("ride")
                // Duplicate ids in the list collapse into one set entry; a missing extra leaves
                // the selection null.
                selectedTariffs = getIntegerArrayListExtra("tariffs_selected")?.toSet()
                // Falls back to 0 when the extra is absent.
                carrierId = getIntExtra("carrier", 0)
            }
        } else {
            order = savedInstanceState.getParcelable("order")
            ride = savedInstanceState.getParcelable("ride")
            selectedTariffs = savedInstanceState.getIntegerArrayList("tariffs_selected")?.toSet()
            carrierId = savedInstanceState.getInt("carrier", 0)
        }

        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("order", order)
        outState.putParcelable("ride", ride)
        // A Bundle stores lists rather than sets, so the set is copied into an ArrayList; a null
        // selection is saved as null.
        outState.putIntegerArrayList("tariffs_selected", selectedTariffs?.let { ArrayList(it) })
        outState.putInt("carrier", carrierId)
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen becomes visible again, for example after returning from the
        // tariff description, so the list is reloaded with the current carrier and selection.
        tariffsAdapter?.setTariffs(tariffsPresenter.getTariffs(carrierId), selectedTariffs)
    }

    override fun initViews() {
        super.initViews()
        val toolbar = binding.toolbarLayout.toolbar
        setupToolbar(toolbar)

        J1(findToolbar())
        w1()?.run {
            z(true)
            t(true)
            x(R.drawable.back_button)
            D(R.string.Tariff)
        }

        binding.listTariffs.let {
            n().b(it)
            it.m(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    synchronized(this) {
                        // The adapter's focused position is updated only when scrolling comes to
                        // rest, not during the scroll.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val lm = recyclerView.layoutManager as LinearLayoutManager?
                            (recyclerView.adapter as TariffsAdapter?)
                                    ?.setFocusedPosition(lm!!.W1())
                        }
                    }
                }
            })
            // 24 dp in pixels, for example 72 px at density 3.0, used for both padding arguments
            // of the decoration.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
            it.i(
                PaddingItemDecoration(
                    1,
                    padding,
                    padding
                )
            )
            // A horizontal, non-reversed layout, so tariffs run left to right.
            it.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            tariffsAdapter = TariffsAdapter(this, tariffListener)
            it.adapter = tariffsAdapter
        }

        binding.listCarriers.let {
            it.layoutManager = LinearLayoutManager(this)
            carriersAdapter = CarriersAdapter(carrierListener)
            it.adapter = carriersAdapter
        }
    }

    override fun setupComponent() {
        super.setupComponent()
        // The subscription is created from the component with a callback for this activity and
        // kept in a field.
        subscription = component?.subscribe(TariffsCallback(this))
        subscription?.attach(this)
    }

    private fun tariffCalculate() {
        // With this handler, a failed calculation leaves the carrier adapter showing its previous
        // results, and the failure does not propagate.
        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // Ошибки перерасчета игнорируются
            }
        }

        launch(handler) {
            // With no order, nothing is sent and the carrier list keeps its current data.
            order?.also { order ->
                order.setTariffs(tariffsPresenter.getTariffsByIds(selectedTariffs))
                // The endpoint template is filled with the platform string resource.
                val url = ApiEndpoint.CARRIERS_CALCULATE
                        .format(getString(R.string.platform))
                val tariffsByCarrier = tariffsPresenter.calculate(url, order.params)
                // A null result also leaves the carrier adapter unchanged.
                if (tariffsByCarrier != null) {
                    carriersAdapter?.setTariffsByCarrier(tariffsByCarrier)
                }
            }
        }
    }
}
