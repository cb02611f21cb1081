/*
 * Lets the user create or edit a saved ride template: pick a color, name it, edit route points,
 * tariffs, payment method and options, then save or delete it. The injected favoritePresenter owns
 * the template. Nearly every UI handler writes straight into favoritePresenter.template() and then
 * redraws the affected views. Loading starts in onCreate, and the presenter answers through
 * FavoriteView callbacks: showTemplate builds the route point adapter, then runs initViews,
 * initClickListeners and fillViews in that order, then asks for tariffs. Save and delete results
 * come back through onTemplateSaved and onTemplateDeleted, which set the activity result and
 * finish on success.
 */
package com.priravik.priravik.feature.template

import a9.FavoritesAnalytics
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.options.OptionsListView
import com.priravik.priravik.feature.options.additional.AdditionalOptionsActivity
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.ui.widgets.ConfirmDialog
import com.priravik.priravik.ui.widgets.ConfirmDialogParams
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.ui.PaddingItemDecoration
import ea.copyOptions
import ea.filterOptions
import ea.mainOptions
import gc.ColorsAdapter
import gc.RoutePointsAdapter
import hb.TariffCategoriesAdapter
import i8.ActivityAddOrEditTemplateBinding
import ib.TariffInfoDialog
import j9.BaseActivity
import j9.BaseOrderActivity
import j9.OrderPresenter
import javax.inject.Inject
import jb.TariffsAdapter
import kb.FavoritePresenter
import kb.FavoriteView
import ui.meetpoint.MeetPointDialog
import m9.DeliveryDialog
import nc.AppHelper
import nc.SnackbarHelper
import nc.UiUtils
import t8.TemplateComponent
import u8.TemplateModule
import com.priravik.priravik.struct.OptionVisibility
import vb.TariffCategory
import vc.TypefaceHelper
import x8.goneView
import x8.invisibleView
import x8.isViewVisible
import app.extensions.orFalse
import x8.showView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements the dialog, adapter and FavoriteView listener interfaces so that presenter and
 * child-view callbacks all land on this activity.
 */
class AddOrEditTemplateActivity : BaseOrderActivity(), MeetPointDialog.Listener,
    TariffCategoriesAdapter.Listener, TariffInfoDialog.Listener,
    ColorsAdapter.Listener,
    TariffsAdapter.Listener, FavoriteView {

    companion object

    /**
     * Set in initViews; it drives toolbar elevation, and the time, payment and additional-option
     * rows are looked up inside it.
     */
    private var scrollView: ScrollView? = null
    private lateinit var binding: ActivityAddOrEditTemplateBinding
    /**
     * Replaced with a new adapter on every showColors call.
     */
    private var colorAdapter: ColorsAdapter? = null
    /**
     * Created only in carrier mode; otherwise tariffCategoriesAdapter fills the same list and this
     * stays null.
     */
    private var tariffAdapter: TariffsAdapter? = null
    /**
     * Built in initComponent, where it performs the injection; onDestroy clears it.
     */
    private var component: TemplateComponent? = null

    @Inject
    lateinit var favoritePresenter: FavoritePresenter

    @Inject
    lateinit var favoritesAnalytics: FavoritesAnalytics

    /**
     * Both launchers are registered in onCreate and unregistered in onDestroy.
     */
    private var addressSearchLauncher: ActivityResultLauncher<Intent>? = null
    private var additionalOptionsLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddOrEditTemplateBinding.inflate(layoutInflater)
        // If the content view cannot be attached, onCreate stops here: no launchers are
        // registered, no loading overlay is shown and the presenter is never initialised.
        if (!attachContentView(binding.root)) return

        // Only RESULT_OK re-syncs presenter state and the badge; a cancelled options screen leaves
        // the template as it was.
        additionalOptionsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                favoritePresenter.onAdditionalOptionsChanged()
                updateOptionsBadge()
            }
        }
        addressSearchLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { activityResult ->
            if (activityResult.resultCode == Activity.RESULT_OK) {
                // The point index comes from the "point" extra and defaults to -1 when the extra
                // is absent; the address is applied only if it is present.
                activityResult.data?.let { intent ->
                    intent.getParcelableExtra<RoutePointResponse>("address")?.let { result ->
                        onAddressSelected(intent.getIntExtra("point", -1), result)
                    }
                    // Runs 250 ms later on the list's handler, after onAddressSelected has already
                    // pushed the new points to the adapter. It reopens the meet point editor for
                    // the same index, and only when meet points are enabled.
                    routePointsList?.postDelayed({
                        if (favoritePresenter.isMeetPointEnabled()) {
                            routePointsAdapter?.openMeetPoint(intent.getIntExtra("point", -1))
                        }
                    }, 250L)
                }
            }
        }

        // This overlay stays up until showTemplate calls hideLoading, or until showLoadingError
        // replaces it with an error.
        showLoading(getString(R.string.loadingData))

        val presenter = favoritePresenter
        // Loading is started only when the presenter is an OrderPresenter; it receives the
        // launching intent.
        if (presenter is OrderPresenter) {
            presenter.init(this, intent)
        }
    }


    /**
     * Returns the ids of the selected tariffs, or an empty list when there is no selection; for
     * example, tariffs 5 and 7 give [5, 7].
     */
    override fun selectedTariffIds(): List<Int> = selectedTariffs()?.map { it.id() }?.toMutableList() ?: ArrayList()

    /**
     * Redraws the current payment method before swapping the shimmer for the content, so the
     * content never shows stale text.
     */
    override fun hidePaymentLoading() {
        showPaymentMethod(currentPaymentMethod())
        binding.actionPanelV2.paymentShimmer.stopShimmer()
        goneView(binding.actionPanelV2.paymentShimmer)
        showView(binding.actionPanelV2.paymentContent)
    }

    /**
     * The content is made invisible rather than gone, so the panel keeps its size while the
     * shimmer plays.
     */
    override fun showPaymentLoading() {
        binding.actionPanelV2.paymentShimmer.startShimmer(true)
        showView(binding.actionPanelV2.paymentShimmer)
        invisibleView(binding.actionPanelV2.paymentContent)
    }

    /**
     * Turns on force-hide for the list's loading view and draws the categories already held by the
     * presenter.
     */
    override fun hideTariffsLoading() {
        binding.tariffsList.setForceHide(true)
        showTariffCategories(tariffCategories())
        binding.actionPanelV2.tariffsShimmer.stopShimmer()
        goneView(binding.actionPanelV2.tariffsShimmer)
        showView(binding.actionPanelV2.tariffsContent)
    }

    /**
     * The shimmer appears only when no categories are cached, so a reload with existing categories
     * keeps the old content on screen. The adapter that matches the current mode is cleared.
     */
    override fun showTariffsLoading() {
        val categories = tariffCategories()
        if (categories == null || categories.isEmpty()) {
            binding.tariffsList.setForceHide(false)
            if (AppHelper.isCarrierMode()) {
                tariffAdapter?.setItems(ArrayList())
            } else {
                tariffCategoriesAdapter?.setItems(ArrayList())
            }
            binding.actionPanelV2.tariffsShimmer.startShimmer(true)
            showView(binding.actionPanelV2.tariffsShimmer)
            invisibleView(binding.actionPanelV2.tariffsContent)
        }
    }

    /**
     * The menu, which holds delete, is inflated only for existing templates; returning true keeps
     * the options menu enabled even when nothing was inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!favoritePresenter.isNewTemplate()) {
            menuInflater.inflate(R.menu.menu_ride, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.delete -> {
                favoritesAnalytics.onDeleteClicked()
                confirmDelete()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Re-applied every time the menu is prepared, so delete stays hidden for new templates; a null
     * menu reports false.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) return false
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.delete)?.isVisible = !favoritePresenter.isNewTemplate()
        return true
    }

    /**
     * The template's current color is passed in so that it starts out selected.
     */
    override fun showColors(colors: List<String>) {
        colorAdapter = ColorsAdapter(colors, favoritePresenter.template().color, this)
        binding.colorsList.adapter = colorAdapter
    }

    /**
     * Request code 3 is the one confirmDelete passes; any other code is handled only by super.
     */
    override fun onDialogPositive(requestCode: Int) {
        super.onDialogPositive(requestCode)
        if (requestCode == 3) {
            showLoading(getString(R.string.deleting_ride))
            favoritePresenter.deleteTemplate()
        }
    }

    /**
     * The order matters: routePointsAdapter must exist before initViews, which attaches it to the
     * list, and fillViews writes into views that initViews looks up. Tariffs are requested only
     * after the views are ready, because their callbacks render into those views.
     */
    override fun showTemplate(favorite: Template) {
        val analytics = favoritesAnalytics
        analytics.onTemplateOpened(
            favoritePresenter.template(),
            favoritePresenter.paymentMethod(favoritePresenter.template().paymentType(), favoritePresenter.template().paymentId()),
            favoritePresenter.selectedTariffs()?.firstOrNull()
        )
        val adapter = RoutePointsAdapter(this, favoritePresenter.routePoints(), routePointListener)
        routePointsAdapter = adapter
        showView(binding.contentLayout)
        initViews()
        initClickListeners()
        fillViews()
        favoritePresenter.loadTariffs()
        hideLoading()
    }

    override fun updateRoutePoints() {
        routePointsAdapter?.update(favoritePresenter.routePoints(), favoritePresenter.deliveryInfo())
    }

    /**
     * Adds the template name and the main options panel on top of the base fill.
     */
    override fun fillViews() {
        super.fillViews()
        binding.templateName.setText(favoritePresenter.template().name)
        showMainOptions()
    }

    /**
     * A null category is ignored. The template is stored before the dialog opens, and the dialog
     * is shown only when the category has a description.
     */
    override fun onCategoryInfoClick(category: TariffCategory?) {
        if (category == null) return

        favoritePresenter.storeTemplate(this)
        orderAnalytics().onTariffInfoOpened(favoritePresenter.template(), AppHelper.analyticsParams(this))

        val order = category.description()?.let {
            val businessContext = loginData().flags()?.businessAllowed()
            TariffInfoDialog.newInstance(context = this,
                order = it,
                activeTariffIDs = selectedTariffIds(),
                isNeedUpdActiveTariffs = false,
                isBusinessExistAndAllowed = orFalse(businessContext))
        }

        order?.let { it.show(supportFragmentManager, "fragment_dialog") }
    }

    private fun onPaymentChanged() {
        showMainOptions()
    }

    /**
     * The panel shows only the subset of the template's options that mainOptions returns and
     * reports edits back through updateOption.
     */
    private fun showMainOptions() {
        binding.mainOptionsPanel.setOptions(mainOptions(favoritePresenter.template().options()), favoritePresenter.template())
    }

    /**
     * Cancels the presenter's load job when it has one, so no callback reaches this destroyed
     * activity, and releases the component.
     */
    override fun onDestroy() {
        super.onDestroy()
        additionalOptionsLauncher?.unregister()
        addressSearchLauncher?.unregister()

        val presenter = favoritePresenter
        if (presenter is OrderPresenter) {
            presenter.loadJob()?.cancel()
        }

        component = null
    }

    /**
     * Anchors the snackbar to the save button and uses the base snackbar when the helper returns
     * null.
     */
    override fun makeSnackbar(message: String?, duration: Int): Snackbar {
        return SnackbarHelper.make(binding.saveButton, message, duration) ?: super.makeSnackbar(message, duration)
    }

    /**
     * The progress bar is hidden only once an OrderPresenter reports it has loaded; any other
     * presenter type leaves it showing.
     */
    override fun hideProgress() {
        val presenter = favoritePresenter
        if (presenter is OrderPresenter && presenter.isLoaded()) {
            binding.progressLayout.progressBar.hide(this)
        }
    }

    /**
     * Stores the ids of the applied tariffs, or null when tariffs is null, then redraws categories
     * and options. It marks the tariffs as changed and refreshes the route points.
     */
    override fun applyTariffs(tariffs: ArrayList<Tariff>?, carrier: Carrier?) {
        favoritePresenter.template().setTariffIds(tariffs?.mapTo(ArrayList()) { it.id() })

        showTariffCategories(tariffCategories())
        favoritePresenter.setTariffsChanged(true)

        updateRoutePoints()
    }

    /**
     * Takes the same path as a meet point change made from the route point adapter, so both entry
     * points update the template identically.
     */
    override fun onMeetPointSelected(point: Int, meetPoint: String, title: String?, hint: String?) {
        routePointListener.onMeetPointChanged(point, meetPoint, title, hint)
        routePointsAdapter?.setDeliveryInfo(favoritePresenter.deliveryInfo())
        routePointsAdapter?.o(point)
    }

    override fun selectedTariffs(): List<Tariff>? = favoritePresenter.selectedTariffs()

    /**
     * A null tariff is ignored; a single tariff is wrapped in a one-element list.
     */
    override fun onTariffSelected(tariff: Tariff?) {
        tariff?.let {
            selectTariffs(arrayListOf(it))
        }
    }

    /**
     * Receives route point adapter events. Each handler that mutates data first updates the
     * presenter or template, then calls updateRoutePoints so the adapter redraws from the
     * presenter's copy.
     */
    private val routePointListener = object : RoutePointsAdapter.Listener {

        // The point is removed only after the user confirms; the index is the one captured when
        // the button was clicked.
        override fun onRemoveClick(index: Int) {
            val params = ConfirmDialogParams().apply {
                setMessage(getString(R.string.ConfirmRemoveRoutePoint))
                setPositiveText(getString(R.string.Yes).uppercase(Locale.getDefault()))
            }
            val dialog = ConfirmDialog.newInstance(params)
            dialog.setOnPositiveClick {
                favoritesAnalytics.onRoutePointRemoved()
                favoritePresenter.removeRoutePoint(index)
                updateRoutePoints()
            }
            showDialogFragment(supportFragmentManager, dialog, BaseActivity.confirmDialogTag())
        }

        // Adding points is not handled on this screen.
        override fun onAddClick() {}

        override fun onPointsMoved(routePoints: List<RoutePointResponse>) {
            favoritesAnalytics.onRoutePointsReordered()
            favoritePresenter.setRoutePoints(routePoints)
            updateRoutePoints()
        }

        // An index with no matching point is skipped for the point itself, and a null meet point
        // is stored as an empty string. index == 0 tells the presenter whether the first point is
        // the one being changed.
        override fun onMeetPointChanged(index: Int, meetPoint: String?, title: String?, hint: String?) {
            favoritePresenter.template().points.getOrNull(index)?.setMeetPoint(meetPoint ?: "")
            favoritePresenter.setMeetPointInfo(index == 0, title, hint)
            routePointsAdapter?.setDeliveryInfo(favoritePresenter.deliveryInfo())
            routePointsAdapter?.o(index)
        }

        // meetPointRequired falls back to true when any step of the chain is missing, for example
        // when no tariff is selected or the tariff's route meta has no entry for this point.
        override fun onMeetPointClick(point: Int, meetHint: String, view: View) {
            val m = favoritePresenter.meetPointHints(point == 0)
            showDialogFragment(supportFragmentManager, MeetPointDialog.newInstance(this@AddOrEditTemplateActivity, point,
                favoritePresenter.template().points[point],
                meetHint,
                favoritePresenter.isMeetPointEnabled(),
                !favoritePresenter.isSimpleMode(),
                m?.first,
                m?.second,
                meetPointRequired = favoritePresenter.selectedTariffs()
                    ?.firstOrNull()
                    ?.routeMeta()
                    ?.points()
                    ?.getOrNull(point)
                    ?.meetPoint()
                    ?.isEnabled() ?: true), BaseActivity.meetPointDialogTag())
        }

        // Builds the address search request from the template's points, the selected tariff ids
        // and the first selected tariff's POI category for this position. The result returns
        // through addressSearchLauncher.
        override fun onAddressClick(position: Int, title: String, showAddressesList: Boolean?) {
            hideKeyboard()

            val it = favoritePresenter.template().points
            addressSearchLauncher?.launch(
                Intent(this@AddOrEditTemplateActivity, AddressSearchActivity::class.java).apply {
                    putExtra("extraTariffIds", favoritePresenter.template().tariffIds()?.toIntArray())
                    putExtra("extraPoiCategory", favoritePresenter.selectedTariffs()
                        ?.firstOrNull()
                        ?.routeMeta()
                        ?.points()
                        ?.getOrNull(position)
                        ?.poiCategory())
                    putExtra("extraNumberOfPoints", it.size)
                    putExtra("extraPointIndex", position)
                    // Only existing, non-null neighbours are sent. With 3 points, position 0 sends
                    // only point 1, position 1 sends points 0 and 2, and position 2 sends only
                    // point 1.
                    val neighbourAddresses = ArrayList<RoutePointResponse>()
                    putExtra("extraPreviousAddress", it[position])
                    if (position - 1 >= 0) {
                        it[position - 1]?.let { address -> neighbourAddresses.add(address) }
                    }
                    if (position + 1 < it.size) {
                        it[position + 1]?.let { address -> neighbourAddresses.add(address) }
                    }
                    putExtra("extraSelectedAddressTitle", title)
                    putParcelableArrayListExtra("extraNeighbourAddresses", neighbourAddresses)
                    // The visibility extra is added only when the caller gave a value, so the
                    // search screen keeps its own default otherwise.
                    showAddressesList?.let { visible -> putExtra("extraAddressesListVisible", visible) }
                }
            )
            // Analytics receives a snapshot list of the points, not the template's live list.
            favoritesAnalytics.onAddressSearchOpened(it.toList(), position)
        }

        // Opens the delivery dialog with the delivery description, the point's current comment and
        // the template's options. The dialog answers through the listener below.
        override fun onDeliveryClick(index: Int, routePoint: RoutePoint?) {
            val fragment = DeliveryDialog.newInstance(
                favoritePresenter.deliveryInfo()?.description(),
                routePoint?.meta()?.comment(),
                favoritePresenter.template().options()?.let { copyOptions(it) },
                object : DeliveryDialog.Listener {
                    override fun onResult(comment: String?, options: List<Option>?) {
                        // A result in which both the comment and the options are null is ignored.
                        // Otherwise the comment goes to the point's meta and to the presenter, and
                        // non-null options are written into the template.
                        if (comment != null || options != null) {
                            routePoint?.meta()?.setComment(comment)
                            favoritePresenter.setDeliveryComment(comment)
                            options?.let { favoritePresenter.template().updateOptions(it) }
                            updateRoutePoints()
                        }
                    }
                }
            )
            val ft = supportFragmentManager.beginTransaction()
            ft.add(fragment, "delivery")
            ft.j()
        }
    }

    /**
     * The template component is built from appComponent and injects the presenter and analytics;
     * if appComponent is null, nothing is injected.
     */
    override fun initComponent() {
        super.initComponent()
        component = appComponent?.plus(TemplateModule(this))
        component?.inject(this)
    }

    /**
     * The color is written directly into the template and goes out with the next save.
     */
    override fun onColorSelected(hex: String?) {
        hideKeyboard()
        favoritePresenter.template().color = hex
        favoritesAnalytics.onColorChanged()
    }

    /**
     * The payment row gets the base click listener. The template is stored before the
     * additional-options screen is launched.
     */
    override fun initClickListeners() {
        super.initClickListeners()

        paymentLayout?.setOnClickListener(BaseOrderActivity.ClickListener(null))
        additionalOptionsLayout?.setOnClickListener {
            favoritePresenter.storeTemplate(this)
            additionalOptionsLauncher?.launch(
                AdditionalOptionsActivity.createIntent(
                    this, hasEta = false, showTitle = true)
            )
        }
    }

    /**
     * Wires the toolbar, lists, option panel, save button and tariff adapters; showTemplate calls
     * it after routePointsAdapter exists.
     */
    override fun initViews() {
        super.initViews()

        toolbar = binding.toolbarLayout.toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            t(true)
            u(true)
            setHomeAsUpIndicator(R.drawable.back_button)
            setHomeActionContentDescription(R.string.back)
            elevation = 0f
            // The title depends on whether the template is new or being edited.
            setTitle(
                if (favoritePresenter.isNewTemplate())
                    R.string.AddRide
                else
                    R.string.EditRide
            )
        }

        scrollView = binding.scrollContainer
        progressBar = binding.progressLayout.progressBar
        // The toolbar is flat only while the content is scrolled to the very top.
        scrollView!!.viewTreeObserver.addOnScrollChangedListener {
            if (scrollView!!.scrollY == 0) {
                setToolbarElevated(false)
            } else {
                setToolbarElevated(true)
            }
        }

        binding.colorsList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Converts 8 dp to pixels for the color chip spacing; at a density of 2.0 this gives 16
        // px.
        val spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        binding.colorsList.addItemDecoration(PaddingItemDecoration(1, spacing, spacing))

        routePointsList = binding.pointsList

        routePointsList?.let { rv ->
            rv.layoutManager = object : LinearLayoutManager(applicationContext) {
                // Lays out 2000 px beyond the visible area, so rows just off screen are already
                // bound when the list scrolls.
                override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 2_000
                }
            }
        }

        binding.mainOptionsPanel.setOptionChangedListener(object : OptionsListView.Listener {
            override fun onOptionChanged(option: Option) {
                updateOption(option)
            }
        })

        // These inherited fields are looked up inside the scroll container; the !! calls assume
        // the layout contains each id.
        timeLayout = scrollView!!.findViewById(R.id.time_layout)

        timeSubtitle = timeLayout!!.findViewById<TextView>(R.id.time_subtitle)

        additionalOptionsLayout = scrollView!!.findViewById(R.id.additional_options_layout)

        paymentLayout = scrollView!!.findViewById(R.id.payment_layout)

        paymentSubtitle = paymentLayout!!.findViewById<TextView>(R.id.payment_subtitle)

        // The button text depends on whether the template is new or being edited, and is
        // upper-cased with the default locale.
        binding.saveButton.setButtonText(0,
            (if (favoritePresenter.isNewTemplate())
                getString(R.string.AddToFavorites)
            else
                getString(R.string.Save)
            ).uppercase(Locale.getDefault())
        )

        binding.saveButton.setCallbacks(object : TextAccentButton.Callbacks {
            override fun onClick(index: Int) {
                hideKeyboard()
                // The name is read before validation so that validate sees what was typed; a
                // non-blank message blocks the save and is shown instead.
                readTemplateName()

                val message = favoritePresenter.validate(this@AddOrEditTemplateActivity)
                if (message?.isNotBlank() == true) {
                    showMessage(message)
                } else {
                    startSaving()
                }
            }
        })

        // The time row is disabled and dimmed; orderDate returns null for templates.
        timeLayout?.isEnabled = false
        timeLayout?.findViewById<View>(R.id.time_icon)?.alpha = 0.5f
        routePointsAdapter?.let { adapter ->
            routePointsList?.adapter = adapter
        }

        // Carrier mode shows flat tariffs, and other modes show categories; both use the same
        // list, and only the matching adapter field is set.
        if (AppHelper.isCarrierMode()) {
            binding.tariffsList.adapter = TariffsAdapter(this).also {
                tariffAdapter = it
            }
        } else {
            binding.tariffsList.adapter = TariffCategoriesAdapter(this).also {
                tariffCategoriesAdapter = it
            }
        }
        binding.tariffsList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.tariffsList.addItemDecoration(PaddingItemDecoration(1, UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 16)))

        // While categories load, the list shows the shimmer placeholder, whose items are laid out
        // horizontally to match the list.
        binding.tariffsList.setLoadingView(binding.shimmerEmpty.root)
        binding.tariffsList.setForceHide(false)

        binding.shimmerEmpty.root.inflateItems(3, 5, binding.shimmerEmpty.itemsContainer)
        binding.shimmerEmpty.itemsContainer.orientation = LinearLayout.HORIZONTAL

        TypefaceHelper.applyMedium(binding.templateName, timeValueView, paymentValueView)
        TypefaceHelper.applyRegular(
            additionalOptionsLayout!!.findViewById<TextView>(R.id.additional_options_title),
            paymentTitleView,
            timeTitleView
        )
    }

    private fun readTemplateName() {
        favoritePresenter.template().name = binding.templateName.text.toString()
    }

    /**
     * Converts 4 dp to pixels, with 0.5 added for rounding; at a density of 2.0 this gives 8.5.
     */
    override fun setToolbarElevated(add: Boolean) {
        val elevationLarge = 4 * resources.displayMetrics.density + 0.5f

        toolbar?.elevation = if ( add ) elevationLarge else 0f
    }

    /**
     * Finds the template option with the same id and copies in the new value; an unknown id
     * changes nothing.
     */
    fun updateOption(option: Option) {
        favoritePresenter.template().options()?.find { it.id() == option.id() }?.setValue(option.value())
    }

    private fun startSaving() {
        showLoading(getString(R.string.SavingRide))
        favoritePresenter.saveTemplate()
    }

    /**
     * Success returns RESULT_OK with a "text" extra holding the confirmation message and finishes.
     * A failure shows the server message, and a null response shows a generic error.
     */
    override fun onTemplateDeleted(response: SuccessMessageResponse?) {
        hideLoading()
        if (response != null) {
            if (response.isSuccess()) {
                favoritesAnalytics.onTemplateDeleted("1")
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("text", getString(R.string.deleted_ride_from_favorites))
                })
                finish()
            } else {
                showMessage(response.message())
            }
        } else {
            showMessage(getString(R.string.ProgramErrorMsg))
        }
    }

    /**
     * Success returns RESULT_OK with no extras and finishes. A failure shows the server message,
     * and a null response shows the saving error.
     */
    override fun onTemplateSaved(response: SuccessMessageResponse?) {
        hideLoading()
        if (response != null) {
            if (response.isSuccess()) {
                favoritesAnalytics.onTemplateSaved()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showMessage(response.message())
            }
        } else {
            showMessage(getString(R.string.ride_saving_error))
        }
    }

    /**
     * The error overlay draws its background only when the content is already visible, so a
     * failure before showTemplate leaves just the error.
     */
    override fun showLoadingError(name: String?) {
        dismissConfirmDialog()
        binding.progressLayout.progressBar.run {
            setBackgroundVisible(isViewVisible(binding.contentLayout))
            showError(this@AddOrEditTemplateActivity, name, false)
        }
    }

    /**
     * The point is written through the presenter, then the adapter redraws from the presenter's
     * list.
     */
    override fun onAddressSelected(index: Int, address: RoutePointResponse) {
        favoritePresenter.setRoutePoint(index, address)
        updateRoutePoints()
    }

    /**
     * A null method is stored as payment type 0 with a null id.
     */
    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod?) {
        favoritePresenter.template().setPaymentType(paymentMethod?.type() ?: 0)
        favoritePresenter.template().setPaymentId(paymentMethod?.id())
        showPaymentMethod(currentPaymentMethod())
        onPaymentChanged()
    }

    /**
     * In carrier mode only the first category's tariffs are shown, and only the first selected id
     * is highlighted; with selections [5, 7], tariff 5 is selected. Other modes select the
     * presenter's category together with all selected ids.
     */
    override fun showTariffCategories(value: List<TariffCategory>?) {
        val selectedIDs = favoritePresenter.selectedTariffs()?.map { it.id() }?.toMutableList() ?: ArrayList<Int>()

        if (AppHelper.isCarrierMode()) {
            value?.firstOrNull()?.tariffs()?.let { tariffs ->
                tariffAdapter?.setItems(tariffs)

                tariffs.firstOrNull { selectedIDs.firstOrNull() == it.id() }?.let { active ->
                    tariffAdapter?.select(active, null)
                }
            }
        } else {
            value?.let {
                tariffCategoriesAdapter?.setItems(it)
            }
            val activeTariffOptions = favoritePresenter.selectedCategory()
            tariffCategoriesAdapter?.select(activeTariffOptions, selectedIDs)
        }

        // Scroll the tariffs list to the selected item once it has been laid out
        binding.tariffsList.postDelayed({
            // After the 500 ms delay, the list is scrolled only if the activity is still alive.
            if (isActivityAlive()) {
                if (AppHelper.isCarrierMode()) {
                    tariffAdapter?.scrollToSelected()
                } else {
                    tariffCategoriesAdapter?.let { adapter ->
                        binding.tariffsList.v1(adapter.selectedPosition())
                    }
                }
            }
        }, 500L)
        // Options from the first selected tariff are merged into the template before the options
        // panel and badge are redrawn, so both show the merged set.
        applyTariffOptions(favoritePresenter.selectedTariffs()?.firstOrNull())
        showMainOptions()
        updateOptionsBadge()
    }

    /**
     * Resolves the method from the payment type and id stored on the template.
     */
    override fun currentPaymentMethod(): PaymentMethod? =
        favoritePresenter.paymentMethod(favoritePresenter.template().paymentType(), favoritePresenter.template().paymentId())

    override fun onTariffsSelected(fragments: List<Tariff>?, carrier: Carrier?) {
        selectTariffs(fragments as ArrayList<Tariff>)
    }

    override fun tariffCategories(): List<TariffCategory>? = favoritePresenter.tariffCategories()

    override fun orderDate(): Date? = null

    override fun dismissConfirmDialog() {
        (supportFragmentManager.findFragmentByTag(BaseActivity.confirmDialogTag()) as? ConfirmDialog)?.dismiss()
    }

    override fun onDateSelected(joinTime: Calendar?, date: Date?) {}

    private fun confirmDelete() {
        showConfirmDialog(this, R.string.delete_ride_from_favorites, 3)
    }

    /**
     * Counts the filtered additional options that have a non-empty value and are VISIBLE for the
     * template, plus one when the comment option exists and the comment is non-empty. For example,
     * two such options and a comment show the badge "3"; a count of 0 removes the badge and hides
     * it.
     */
    private fun updateOptionsBadge() {
        var count = 0
        val cityOptions = filterOptions(favoritePresenter.template().additionalOptions())
        if (cityOptions != null) {
            for (option in cityOptions.asSequence()) {
                val options = option.value()
                if (!options.isNullOrEmpty() && option.visibilityFor(favoritePresenter.template()) == OptionVisibility.VISIBLE) {
                    count++
                }
            }
        }
        val optionBage = binding.actionPanelV2.badgeContainer
        if (favoritePresenter.hasCommentOption() && !favoritePresenter.template().comment().isNullOrEmpty()) {
            count++
        }
        if (count > 0) {
            AppHelper.setBadge(
                this,
                R.drawable.badge_active_bg,
                optionBage,
                count.toString(),
                ZeroMarginCenteredParams
            )
            showView(optionBage)
        } else {
            AppHelper.removeBadge(optionBage)
            goneView(optionBage)
        }
    }

    /**
     * Carrier mode takes options from the tariff's carrier, and other modes from the tariff
     * itself; a null tariff passes null. The result is merged with the template's options and
     * written back into the template.
     */
    private fun applyTariffOptions(tariff: Tariff?) {
        val params: MutableList<Option>? = if (AppHelper.isCarrierMode()) {
            val tariffInClient = tariff?.let { favoritePresenter.carrierOf(it) }
            tariffInClient?.options()
        } else {
            tariff?.options()
        }
        val activeOptions = AppHelper.mergeOptions(params, favoritePresenter.template().options(), true)
        favoritePresenter.template().setOptions(activeOptions, true)
    }
}
