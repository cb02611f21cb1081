/*
 * Shows and edits one trip or saved favorite route: route points, options, payment method, time,
 * tariffs and a save or delete action. onCreate registers the result launchers, then initViews
 * wires click handlers and LiveData observers on EditTripViewModel, EditTripTariffsViewModel and
 * TripRoutePointsViewModel, and then viewModel.onIntent starts loading. User actions are passed to
 * the view models through launch blocks, and the view models push new state back through LiveData,
 * which the private set/update/handle methods render into the binding. Results from the payment
 * screen, the address screen and the Google Pay sheet return through the launchers and
 * onActivityResult and are sent back to the view models. The screen finishes when a save, success
 * signal or favorite deletion completes.
 */
package com.priravik.priravik.feature.edittrip

import app.analytics.AddTemplateTracker
import app.analytics.TripEvents
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.updatePadding
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.distinctUntilChanged
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.options.OptionsListView
import com.priravik.priravik.feature.route.RoutePointsHelper
import com.priravik.priravik.feature.route.TripRoutePointsViewModel
import com.priravik.priravik.feature.tariffs.TariffCategoriesAdapter
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.status.AllowedChangesResponse
import com.priravik.priravik.ui.widgets.PriceTextAccentButton
import com.priravik.tools.ui.PaddingItemDecoration
import app.binding.EditTripBinding
import app.dialog.AlertDialogFragment
import app.extensions.gone
import app.extensions.hide
import app.extensions.initToolbar
import app.extensions.isVisibleOnScreen
import app.extensions.orFalse
import app.extensions.orTrue
import app.extensions.setVisible
import app.extensions.show
import app.ui.adapters.ColorCircleAdapter
import app.ui.FontManager
import googlepay.GooglePayHelper
import kotlinx.coroutines.launch
import ui.ThrottledClickListener
import routepoints.RoutePointItem
import routepoints.RoutePointsState
import adapters.RoutePointAdapter
import shimmer.applyShimmer
import tarifflist.TripTariffsAdapter
import app.model.CalculateDataset
import tripmodel.FavoriteNameData
import tripmodel.OptionsDataset
import tripmodel.TariffCategoriesDataset
import tripmodel.TariffsDataset
import app.model.PreSaveCheckResult
import app.model.getPaymentIconId as iconRes
import tripmodel.title
import utils.AppUtils
import utils.ThreadUtils
import utils.SnackbarFactory
import utils.dpToPx

/**
 * Renders view-model state and forwards UI events; apart from the one-shot intent extras it keeps
 * no trip data of its own.
 */
class EditTripActivity : EditTripBaseActivity() {

    /**
     * Inflated in onCreate before anything reads it, so the scroll listener, observers and helper
     * methods must not run earlier.
     */
    internal lateinit var binding: EditTripBinding
    /**
     * Only one of the two tariff adapters is ever created by setupTariffsList; the other stays
     * null, so every ?. call on it does nothing.
     */
    private var tariffCategoriesAdapter: TariffCategoriesAdapter? = null
    private var tariffsAdapter: TripTariffsAdapter? = null
    /**
     * Returned by RoutePointsHelper.setupNonRoutePoints in initViews; updateFavoriteTemplates
     * compares its filled state to decide on a transition.
     */
    private var routeNonPointsAdapter: RoutePointAdapter? = null
    lateinit var analytics: TripEvents
    lateinit var favoriteAnalytics: AddTemplateTracker
    /**
     * Created lazily by viewModels() and scoped to this activity, so they survive configuration
     * changes while this activity instance is recreated.
     */
    internal val viewModel: EditTripViewModel by viewModels()
    private val routePointsViewModel: TripRoutePointsViewModel by viewModels()
    internal val tariffsViewModel: EditTripTariffsViewModel by viewModels()

    /**
     * Derives the toolbar shadow alpha from the scroll offset: if toolbar_height resolves to 112
     * px, scrollY 56 gives alpha 0.5 and scrollY 200 gives 1. At scrollY 0 the shadow is removed.
     */
    private val scrollListener = android.view.ViewTreeObserver.OnScrollChangedListener {
        val height = resources.getDimension(R.dimen.toolbar_height)
        val alpha = if (binding.vScroll.scrollY < height) binding.vScroll.scrollY / height else 1f
        setVisibleAlphaShadow(binding.vScroll.scrollY != 0, alpha)
    }

    /**
     * Both launchers are registered in onCreate and unregistered in onDestroy; they stay null
     * until registration.
     */
    private var paymentLauncher: ActivityResultLauncher<Intent>? = null
    private var addressLauncher: ActivityResultLauncher<Intent>? = null

    override fun isMainScreen(): Boolean = false

    /**
     * Anchors snackbars to the order button when SnackbarFactory returns one, and otherwise falls
     * back to the base implementation.
     */
    override fun makeSnackbar(message: String?, duration: Int): Snackbar =
        SnackbarFactory.make(binding.footerPanel.orderButton, message, duration)
            ?: super.makeSnackbar(message, duration)

    /**
     * Must run after the launchers are registered, because addressLauncher is handed to
     * RoutePointsHelper here and a null would be captured.
     */
    override fun initViews() {
        super.initViews()

        with(binding) {
            favoriteName.nameLayout.hint = getString(R.string.TitleRide)
            // Every edit of the favorite name is pushed to the view model; the view model keeps
            // the name state.
            favoriteName.nameEditText.doAfterTextChanged { editable ->
                launch {
                    viewModel.setFavoriteName(editable?.toString())
                }
            }

            // Both route point views animate the scroll container before their layout changes, so
            // size changes of one row move the rows below it smoothly.
            rpvFrom.setPreLayoutChangesListener {
                applyTransition(clScrollContainer)
            }

            rpvTo.setPreLayoutChangesListener {
                applyTransition(clScrollContainer)
            }

            // The main source and destination points get the full callback set, and each of their
            // events is forwarded to analytics; only a moved point changes view-model state.
            RoutePointsHelper.bindRoutePoints(
                this@EditTripActivity,
                this@EditTripActivity,
                this@EditTripActivity,
                supportFragmentManager,
                addressLauncher,
                rpvFrom,
                rpvTo,
                routePointsViewModel,
                object : RoutePointsHelper.RoutePointCallbacks {
                    override fun onPointDeleted(type: Int) {
                        analytics.tripStep(type)
                    }

                    override fun onPointTypeSelected(type: Int) {
                        analytics.tripCount(type)
                    }

                    override fun onPointDialogDismissed() {
                        analytics.tripFinish()
                    }

                    override fun onPointReset() {
                        analytics.tripCancel()
                    }

                    override fun onPointMoved(type: Int) {
                        launch { routePointsViewModel.onPointMoved(type) }
                    }

                    override fun changePointComment(type: Int, comment: String) {
                        analytics.tripScreen(comment)
                    }
                }
            )

            // The points between source and destination use a smaller callback set: a move goes to
            // the view model, and a comment change goes to analytics.
            routeNonPointsAdapter = RoutePointsHelper.setupNonRoutePoints(
                this@EditTripActivity,
                this@EditTripActivity,
                this@EditTripActivity,
                supportFragmentManager,
                addressLauncher,
                rvNonPointsRoute,
                routePointsViewModel,
                object : RoutePointsHelper.RoutePointCallbacks {
                    override fun onPointMoved(type: Int) {
                        launch { routePointsViewModel.onPointMoved(type) }
                    }

                    override fun changePointComment(type: Int, comment: String) {
                        analytics.tripScreen(comment)
                    }
                }
            )

            // The toolbar is stored on the base activity and installed as the support action bar;
            // updateTitle uses supportActionBar and so depends on this step.
            with(toolbar.toolbar) {
                setNavigationContentDescription(R.string.back)
                initToolbar(this@EditTripActivity)
                setNavigationOnClickListener {
                    finish()
                }
                this@EditTripActivity.toolbar = this
                setSupportActionBar(this)
            }

            // Option changes from the required options list are passed to the view model, which
            // then emits updated routePointsLive data back to updateOptions.
            olvRequiredOptions.setOptionChangedListener(object : OptionsListView.OptionChangedListener {
                override fun onOptionChanged(option: Option) {
                    launch { viewModel.changeOption(option) }
                }
            })

            // Options details, payment and time each open their flow in a coroutine; allowed
            // changes can later dim and disable these buttons through setActionEnabled.
            footerPanel.detailsButton.show()
            footerPanel.detailsButton.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    launch { viewModel.onPriceDetailsClick() }
                }
            })

            footerPanel.paymentButton.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    launch { paymentMethodsCoroutine(this@EditTripActivity) }
                }
            })

            footerPanel.timeButton.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    launch { dateDialogCoroutine(this@EditTripActivity) }
                }
            })

            footerPanel.detailsShimmer.applyShimmer(this@EditTripActivity)
            footerPanel.paymentShimmer.applyShimmer(this@EditTripActivity)
            // A pool size of zero for view type 0 means the tariff list keeps no views of that
            // type in the recycler pool for reuse.
            footerPanel.categoriesList.recycledViewPool.setMaxRecycledViews(0, 0)

            // Sets the adapter first; the layout manager and decoration below work with whichever
            // adapter setupTariffsList chose.
            setupTariffsList(footerPanel.categoriesList)
            footerPanel.categoriesList.layoutManager =
                LinearLayoutManager(this@EditTripActivity, LinearLayoutManager.HORIZONTAL, false)
            footerPanel.categoriesList.addItemDecoration(
                PaddingItemDecoration(
                    1,
                    dpToPx(16),
                    dpToPx(16)
                )
            )

            footerPanel.categoriesShimmer.root.addItems(3, 5, footerPanel.categoriesShimmer.shimmerItemsContainer)
            footerPanel.categoriesShimmer.shimmerItemsContainer.orientation = LinearLayout.HORIZONTAL

            footerPanel.orderButton.setButtonText(1, getString(R.string.Save))

            // The main button saves and the price area opens price details; the keyboard is hidden
            // before saving so it does not cover the result.
            footerPanel.orderButton.callbacks = (object : PriceTextAccentButton.Callbacks {
                override fun onButtonClick() {
                    hideKeyboard()
                    launch { viewModel.saveChanges() }
                }

                override fun onPriceClick() {
                    launch { viewModel.onPriceDetailsClick() }
                }
            })

            footerPanel.root.doOnPreDraw { footer ->
                // Keeps the scrollable content clear of the footer panel
                vScroll.updatePadding(bottom = footer.height)
            }

            FontManager.applyFontsToViews(
                favoriteName.nameLayout,
                favoriteName.nameEditText
            )
        }

        // Loading state drives the entry animation; when loading ends the scroll listener is
        // called once so the shadow forced to alpha 1 during loading matches the real scroll
        // position again.
        viewModel.savingProgress.distinctUntilChanged().observe(this) {
            updateToolbarVisibility(it)
            if (!it) {
                scrollListener.onScrollChanged()
            }
        }

        // Observers without distinctUntilChanged react to every value set, including repeats;
        // those with it skip a value equal to the previous one.
        viewModel.successLive.observe(this) {
            finish()
        }

        viewModel.titleLive.distinctUntilChanged().observe(this) {
            updateTitle(it)
        }

        viewModel.tripLive.distinctUntilChanged().observe(this) {
            handleTripInfo(it)
        }

        // Each route emission updates the intermediate points list and may animate the container.
        viewModel.routeLive.distinctUntilChanged().observe(this) {
            updateFavoriteTemplates(it)
        }

        viewModel.routePointsLive.distinctUntilChanged().observe(this) {
            updateOptions(it)
        }

        tariffsViewModel.loadingLive.distinctUntilChanged().observe(this) {
            setTariffsProgress(it)
        }

        viewModel.optionsCountLive.observe(this) {
            setOptionsCount(it)
        }

        viewModel.additionalOptionsLive.distinctUntilChanged().observe(this) {
            setAdditionalOptions(it)
        }

        // A payment method change updates the button and may open the payment chooser once when
        // the intent asked for it.
        viewModel.paymentMethodLive.distinctUntilChanged().observe(this) {
            setPaymentMethodButton(it)
        }

        // The pair is taken as the time button's text and a time string; a non-empty time switches
        // the icon.
        viewModel.routeCalculationLive.distinctUntilChanged().observe(this) {
            changeFavoriteRoute(it.first, it.second)
        }

        tariffsViewModel.loading.distinctUntilChanged().observe(this) {
            setTariffsLoading(it)
        }

        tariffsViewModel.priravikTariffsDatasetLive.distinctUntilChanged().observe(this) {
            setTariffsBlock(it)
        }

        tariffsViewModel.tariffsDatasetLive.distinctUntilChanged().observe(this) {
            setTariffsCategoriesBlock(it)
        }

        viewModel.allowedChangesLive.distinctUntilChanged().observe(this) {
            setAllowedChanges(it)
        }

        viewModel.saveEnabledLive.distinctUntilChanged().observe(this) {
            setSaveEnabled(it)
        }

        // Every price calculation is rendered and reported to analytics, even when the same
        // dataset arrives again.
        viewModel.priceDetailsLive.observe(this) {
            handleCalculate(it)
        }

        viewModel.saveButtonLive.distinctUntilChanged().observe(this) {
            binding.footerPanel.orderButton.setButtonEnabled(0, it)
        }

        viewModel.tripPriceLive.observe(this) {
            setLoadingBar(it)
        }

        // A successful save reports to analytics, returns RESULT_OK and closes the screen; a
        // failure shows the server message, or a generic error when there is none.
        viewModel.successMessageLive.observe(this) {
            if (it?.success.orFalse()) {
                analytics.tripStart()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                analytics.tripSaveError()
                val text = it?.message ?: getString(R.string.ProgramErrorMsg)
                showOkCancel(text)
            }
        }

        viewModel.paymentMethodsPanel.observe(this) {
            // A valid trip is saved by the view model; only the other results reach the handler.
            if (it !is PreSaveCheckResult.Valid) {
                handleTripCheckResult(it)
            }
        }

        viewModel.successMessageTextLive.distinctUntilChanged().observe(this) {
            binding.footerPanel.orderButton.setButtonText(1, it)
        }

        // Rebuilds the menu so onCreateOptionsMenu can show or hide the delete item for the new
        // favorite state.
        viewModel.favoriteLive.observe(this) {
            invalidateOptionsMenu()
        }

        // The value is a SuccessMessageResponse handled by handleSuccess, which finishes on
        // success or shows an error dialog.
        viewModel.optionsVisibleLive.observe(this) {
            handleSuccess(it)
        }

        // A true value shows the shared loader with the city-selection text; false hides it.
        viewModel.commentVisibleLive.observe(this) {
            setSelectingCity(it)
        }
    }

    /**
     * Only the city is passed on; the fromUser flag is not used here.
     */
    override fun onCitySelected(city: City, fromUser: Boolean) {
        viewModel.changeCity(city)
    }

    /**
     * Order matters: binding, launchers, views and observers, tariffs view model, and only then
     * the intent, so every observer exists before the first data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EditTripBinding.inflate(layoutInflater)
        // When the base activity refuses the content view, setup stops, and no launchers,
        // observers or loading are started.
        if (!initContentView(binding.root)) {
            return
        }

        // analytics is lateinit, so it must already be assigned when onCreate reaches this call or
        // an exception is thrown.
        analytics.tripOpened()

        // registerForActivityResult has to be called before the activity is started, which is why
        // the launchers are created in onCreate and not on demand.
        paymentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                handlePaymentResult(result)
            }

        addressLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                handleAddressResult(result)
            }

        initViews()

        // The tariffs view model is initialised before the intent is handled, so its LiveData is
        // ready when the trip data starts loading.
        tariffsViewModel.init(this)

        // Hands the launch intent, with its trip or favorite id and mode extras, to the view
        // model, which starts loading.
        viewModel.onIntent(this, intent)
    }

    /**
     * Handles only the result of the Google Pay task started by setPaymentFromCheck; 991 must
     * match the request code passed to AutoResolveHelper.resolveTask there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // Payment data is sent to the view model only when the intent is present and
            // PaymentData can be read from it; otherwise nothing happens and the loader stays.
            Activity.RESULT_OK -> if (requestCode == 991 && data != null) {
                val paymentData = PaymentData.getFromIntent(data)
                if (paymentData != null) {
                    launch {
                        viewModel.onPaymentData(paymentData)
                    }
                }
            }
            // A cancelled sheet hides the loader that handleTripCheckResult showed for
            // PaymentCountry.
            Activity.RESULT_CANCELED -> if (requestCode == 991) {
                onPaymentCanceled()
            }
            // The loader shown for a PreSaveCheckResult.PaymentCountry is hidden here only when the error intent
            // carries a status.
            AutoResolveHelper.RESULT_ERROR -> {
                if (AutoResolveHelper.getStatusFromIntent(data) != null) {
                    setLoadingBar(false)
                }
            }
        }
    }

    /**
     * The delete item is shown only for favorites; the favoriteLive observer invalidates the menu
     * so this reruns when that state changes.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ride, menu)
        val item = menu.findItem(R.id.delete)
        item.isVisible = viewModel.favoriteLive.value.orFalse()
        AppUtils.tintMenuItem(item, ContextCompat.getColor(this, R.color.IconSecondary))
        return true
    }

    /**
     * The delete action asks for confirmation first; only the positive button starts deleteTrip,
     * and its result arrives through optionsVisibleLive into handleSuccess.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.delete -> {
                favoriteAnalytics.trackIconsTemplateCreated()
                showDeleteDialog(object : AlertDialogFragment.NoOpListener() {
                    override fun onPositiveClick(which: Int) {
                        launch {
                            viewModel.deleteTrip()
                        }
                    }
                }, R.string.delete_ride_from_favorites, 0)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unregisters both launchers so their callbacks no longer reach this destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()

        paymentLauncher?.unregister()
        addressLauncher?.unregister()
    }

    /**
     * The scroll listener is attached only between onResume and onPause, and each pause removes
     * what the resume added.
     */
    override fun onPause() {
        super.onPause()

        binding.vScroll.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()

        binding.vScroll.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    /**
     * Any result other than RESULT_OK from the payment methods screen is ignored, so the current
     * method stays.
     */
    private fun handlePaymentResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            launch { viewModel.onPaymentMethodsChanged() }
        }
    }

    /** The Google Pay sheet was closed: the loader shown for the payment check goes away. */
    private fun onPaymentCanceled() = setLoadingBar(false)

    /**
     * The address screen returns an "address" point and a "point" index; the -1 default marks a
     * missing index, and both must be valid before the view model is updated.
     */
    private fun handleAddressResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val address = result.data?.getParcelableExtra<RoutePointResponse>("address")
            val point = result.data?.getIntExtra("point", -1) ?: -1
            if (point > -1 && address != null) {
                launch { routePointsViewModel.setRoutePoint(point, address) }
            }
        }
    }

    /**
     * A hidden shadow is set to gone instead of alpha 0, so it takes no layout space while the
     * content is at the top.
     */
    private fun setVisibleAlphaShadow(visible: Boolean, alpha: Float) {
        if (visible) {
            binding.vToolbarShadow.alpha = alpha

            binding.vToolbarShadow.show()
        } else {
            binding.vToolbarShadow.gone()
        }
    }

    /**
     * The icon and title are both derived from the method, so a null method is handled by iconRes
     * and title.
     */
    private fun setPaymentMethodButton(method: PaymentMethod?) {
        with(binding.footerPanel.paymentButton) {
            setIconResource(method.iconRes())
            setText(method.title(this@EditTripActivity))
        }

        // The "extraOpenPaymentMethods" flag is removed before the click, so later payment method
        // emissions do not open the chooser again.
        if (intent?.getBooleanExtra("extraOpenPaymentMethods", false).orFalse()) {
            intent?.removeExtra("extraOpenPaymentMethods")

            binding.footerPanel.paymentButton.callOnClick()
        }
    }

    /**
     * Resets the list to transparent and shifted right by 64 dp, then slides it into place over
     * 400 ms; the running animation is cancelled first so repeated calls do not stack.
     */
    private fun animateTariffsAppearance() {
        val list = binding.footerPanel.categoriesList
        list.animate().cancel()
        list.alpha = 0f
        list.translationX = dpToPx(64).toFloat()

        list.animate()
            .alpha(1f)
            .translationX(0f)
            .setDuration(400L)
            .start()
    }

    /**
     * The entry animation runs only when an existing adapter is empty and the tariffs loading flag
     * is set; a null adapter gives a null item count and no animation.
     */
    private fun setTariffsCategoriesBlock(result: TariffCategoriesDataset?) {
        val shouldAnimate = tariffCategoriesAdapter?.itemCount == 0
        if (shouldAnimate && tariffsViewModel.loading.value.orFalse()) {
            animateTariffsAppearance()
        }

        tariffCategoriesAdapter?.setItems(
            result?.categories ?: ArrayList(),
            result?.hasStatusInfo.orFalse()
        )
        // The selected items are copied into a new ArrayList before they reach the adapter.
        tariffCategoriesAdapter?.setSelected(result?.selected, ArrayList(result?.selectedItems ?: emptyList()))

        // The scroll to the selected category waits 500 ms for the list to lay out, and is skipped
        // if the activity is no longer alive or the list is not on screen.
        binding.footerPanel.categoriesList.postDelayed({
            if (isAlive) {
                if (binding.footerPanel.categoriesList.isVisibleOnScreen()) {
                    val index = tariffCategoriesAdapter?.selectedIndex()
                    if (index != null && index >= 0) {
                        binding.footerPanel.categoriesList.smoothScrollToPosition(index)
                    }
                }
            }
        }, 500L)

        // The requested category from the intent is applied once, after loading ends; the extra is
        // removed so a later dataset does not select it again.
        if (!tariffsViewModel.loading.value.orFalse()) {
            if (!intent?.getStringExtra("extraOpenTariffCategory").isNullOrEmpty()) {
                val category = intent?.getStringExtra("extraOpenTariffCategory")

                intent?.removeExtra("extraOpenTariffCategory")

                // The requested category goes to the selection callback. When it is not in the
                // adapter, the current selection is passed instead.
                if (tariffCategoriesAdapter?.hasCategory(category).orFalse()) {
                    tariffCategoriesAdapter?.getCallbacks()?.onSelected(tariffCategoriesAdapter?.category(category))
                } else {
                    tariffCategoriesAdapter?.getCallbacks()
                        ?.onSelected(tariffCategoriesAdapter?.selectedCategory())
                }
            }
        }
    }

    /**
     * Works like setTariffsCategoriesBlock for the flat tariffs list, but without applying an
     * intent extra.
     */
    private fun setTariffsBlock(result: TariffsDataset?) {
        val shouldAnimate = tariffsAdapter?.itemCount == 0
        if (shouldAnimate && tariffsViewModel.loading.value.orFalse()) {
            animateTariffsAppearance()
        }

        tariffsAdapter?.setItems(result?.tariffs?.toMutableList() ?: ArrayList(), result?.hasStatusInfo.orFalse())
        tariffsAdapter?.setSelected(result?.selected, result?.selectedItems)

        binding.footerPanel.categoriesList.postDelayed({
            if (isAlive) {
                if (binding.footerPanel.categoriesList.isVisibleOnScreen()) {
                    val index = tariffsAdapter?.selectedIndex()
                    if (index != null && index >= 0) {
                        binding.footerPanel.categoriesList.smoothScrollToPosition(index)
                    }
                }
            }
        }, 500L)
    }

    /**
     * Applies the server's allowed changes: both route points become editable when points or
     * comments may change, and each footer action and tariff selection follows its own flag.
     */
    private fun setAllowedChanges(response: AllowedChangesResponse?) {
        val pointsEditable = response?.canChangePoints.orFalse() || response?.canChangeComments.orFalse()

        // The source row uses orTrue, so a missing flag or response leaves it enabled.
        binding.rpvFrom.isEnabled = response?.canChangeSource.orTrue()
        binding.rpvFrom.setEditable(pointsEditable)

        // When the destination may not change, the row is enabled only if more than two points are
        // selected: selectedIndex 2 enables it, while 1 or null (read as 0) disables it.
        binding.rpvTo.isEnabled = if (!response?.canChangeDestination.orTrue()) {
            (routePointsViewModel.selectedIndex.value ?: 0) > 1
        } else {
            true
        }
        binding.rpvTo.setEditable(pointsEditable)

        setActionEnabled(binding.footerPanel.detailsButton, response?.canChangeOptions.orFalse())
        setActionEnabled(binding.footerPanel.paymentButton, response?.canChangePayment.orFalse())
        setActionEnabled(binding.footerPanel.timeButton, response?.canChangeTime.orFalse())

        tariffsAdapter?.setSelectionEnabled(response?.canChangeTariff.orFalse())
        tariffCategoriesAdapter?.setSelectionEnabled(response?.canChangeTariff.orFalse())
    }

    /**
     * Animates the next layout change of sceneRoot over 150 ms; a null root does nothing and any
     * exception from the transition is swallowed by runCatching.
     */
    private fun applyTransition(sceneRoot: ViewGroup?) {
        runCatching {
            if (sceneRoot != null) {
                val transition = AutoTransition()
                transition.duration = 150L

                TransitionManager.beginDelayedTransition(sceneRoot, transition)
            }
        }
    }

    /**
     * A null result shows a dash as price and clears the subtitle, but leaves the details
     * indicator as it was; a dataset without a title also falls back to the dash.
     */
    private fun handleCalculate(result: CalculateDataset?) {
        with(binding.footerPanel.orderButton) {
            setPriceVisible(true)
            if (result != null) {
                setPriceTitleText(result.getPriceTitle()?.invoke(this@EditTripActivity) ?: getString(R.string.mdash))
                setPriceSubtitleText(result.getPriceSubtitle())
                setDetailsVisible(!result.getPriceDetails().isNullOrEmpty())
            } else {
                setPriceTitleText(getString(R.string.mdash))
                setPriceSubtitleText(null)
            }
        }

        // Reads priceTitleText after it was set above, so analytics gets the price text now on
        // screen together with the trip id.
        launch {
            val events = analytics
            val tripId = viewModel.getTripIdSource().get()

            events.tripPrice(tripId, binding.footerPanel.orderButton.priceTitleText.toString())
        }
    }

    /**
     * A successful delete returns RESULT_OK with a "text" extra carrying the deletion message and
     * finishes; a failure shows the server message, and a null response shows the generic error.
     */
    private fun handleSuccess(result: SuccessMessageResponse?) {
        if (result != null) {
            if (result.success.orFalse()) {
                favoriteAnalytics.trackDeleteTemplates("1")

                val data = Intent()
                data.putExtra("text", getString(R.string.deleted_ride_from_favorites))

                setResult(Activity.RESULT_OK, data)

                finish()
            } else {
                showOkCancel(result.message)
            }
        } else {
            showOkCancel(getString(R.string.ProgramErrorMsg))
        }
    }

    /**
     * Animates the container only when the filled state changes: if the adapter had no filled
     * points and the new list has one, a transition runs. A null adapter always animates.
     */
    private fun updateFavoriteTemplates(response: Pair<List<RoutePointItem>, RoutePointsState>) {
        val adapter = routeNonPointsAdapter
        val unchanged = adapter != null &&
            adapter.hasFilledPoints() == response.first.any { it.isFilled() }
        if (!unchanged) {
            applyTransition(binding.clScrollContainer)
        }

        routeNonPointsAdapter?.update(response.first, response.second)
    }

    /**
     * The three hint results show their hint in a dialog; PaymentCountry shows the loader and
     * starts the Google Pay task, and any other result, including null, is ignored.
     */
    private fun handleTripCheckResult(result: PreSaveCheckResult?) {
        when (result) {
            is PreSaveCheckResult.PointHint -> {
                showOkCancel(result.hint(this))
            }
            is PreSaveCheckResult.RequiredOptions -> {
                showOkCancel(result.hint(this))
            }
            is PreSaveCheckResult.NonRequiredOptions -> {
                showOkCancel(result.hint(this))
            }
            is PreSaveCheckResult.PaymentCountry -> {
                // This loader is hidden again in onActivityResult when the sheet is cancelled or
                // returns an error status.
                setLoadingBar(true)

                launch {
                    setPaymentFromCheck(result.paymentType, result.country)
                }
            }
            else -> {}
        }
    }

    /**
     * Works only once setSupportActionBar has run in initViews; before that supportActionBar is
     * null and the title is dropped.
     */
    private fun updateTitle(result: String?) {
        supportActionBar?.setTitle(result)
    }

    /**
     * Runs on every tripLive emission, so the color list gets a new adapter each time while the
     * decoration is added only once.
     */
    private fun handleTripInfo(data: FavoriteNameData?) {
        if (data?.isVisible.orFalse()) {
            binding.favoriteName.container.show()
            binding.favoriteName.nameEditText.setText(data?.name)

            val list = binding.favoriteName.colorCircles
            list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                list.resources.displayMetrics
            ).toInt()
            // The check prevents stacking paddings when the block is shown again; the padding is 8
            // dp converted to pixels.
            if (list.itemDecorationCount == 0) {
                list.addItemDecoration(PaddingItemDecoration(1, padding, padding))
            }
            list.adapter = ColorCircleAdapter(data?.colors, data?.selectedColor, object : ColorCircleAdapter.ColorSelectListener {
                override fun onColorSelected(color: String?) {
                    launch { viewModel.setFavoriteColor(color) }
                }
            })

            // Scrolls to the selected color, or to the first one when it is missing: colors [a, b,
            // c] with c selected gives position 2.
            var position = 0
            if (data != null) {
                val colors = data.colors
                if (colors != null) {
                    val index = colors.indexOf(data.selectedColor)
                    if (index >= 0) {
                        position = index
                    }
                }
            }
            list.scrollToPosition(position)
        } else {
            binding.favoriteName.container.gone()
        }
    }

    /**
     * Chooses either the flat tariffs adapter or the categories adapter, reusing an existing one,
     * so the click callback goes to the matching coroutine.
     */
    private fun setupTariffsList(view: RecyclerView) {
        if (ThreadUtils.useTariffsList()) {
            val adapter = tariffsAdapter ?: TripTariffsAdapter(object : TripTariffsAdapter.Callbacks {
                override fun onSelected(tariff: Tariff) {
                    launch { editTripTariffClickCoroutine(tariff) }
                }
            }).also { tariffsAdapter = it }
            view.adapter = adapter
        } else {
            val adapter = tariffCategoriesAdapter ?: TariffCategoriesAdapter(object : TariffCategoriesAdapter.Callbacks {
                override fun onSelected(category: TariffCategory?) {
                    launch { editTripCategoryClickCoroutine(category) }
                }
            }).also { tariffCategoriesAdapter = it }
            view.adapter = adapter
        }
    }

    /**
     * The options are copied into a mutable list before they reach the options view.
     */
    private fun updateOptions(dataset: OptionsDataset) {
        binding.olvRequiredOptions.setOptions(dataset.options?.toMutableList(), dataset.values, false)
    }

    /**
     * The flag is passed to setLoading; true also shows the price, while false leaves the price
     * visibility unchanged.
     */
    private fun setSaveEnabled(enabled: Boolean) {
        binding.footerPanel.orderButton.setLoading(enabled)
        if (enabled) {
            binding.footerPanel.orderButton.setPriceVisible(true)
        }
    }

    /**
     * Shares the loader with setLoadingBar; its background is shown only when savingProgress is
     * not set, so it is not drawn twice during the initial load.
     */
    private fun setSelectingCity(show: Boolean) {
        if (show) {
            binding.loader.loader.setBackgroundVisible(!viewModel.savingProgress.value.orFalse())
            binding.loader.loader.show(this, getString(R.string.SelectingCity), false)
        } else {
            binding.loader.loader.hide(this)
        }
    }

    /**
     * While loading, every content child is hidden and shifted left by (index + 1) × 32 dp, so
     * child 2 starts 96 dp off; when loading ends they return with 50 ms staggered starts (child 2
     * waits 100 ms).
     */
    private fun updateToolbarVisibility(loading: Boolean) {
        val content = binding.clScrollContainer
        val footerContent = binding.footerPanel.contentLayout
        if (loading) {
            val childCount = content.childCount
            for (i in 0 until childCount) {
                content.getChildAt(i)?.alpha = 0f
                content.getChildAt(i)?.translationX = dpToPx((i + 1) * 32) * -1f
            }
            binding.pbInitLoader.show()
            binding.vToolbarShadow.alpha = 1f
            footerContent.alpha = 0f
            // Before the first layout the measured height is 0, so the footer is pushed down by
            // 160 dp instead of its own height.
            val measuredHeight = footerContent.measuredHeight.takeIf { it > 0 }
            footerContent.translationY = (measuredHeight ?: dpToPx(160)).toFloat()
        } else {
            val childCount = content.childCount
            for (i in 0 until childCount) {
                content.getChildAt(i)?.animate()?.cancel()
                content.getChildAt(i)?.animate()
                    ?.setInterpolator(FastOutSlowInInterpolator())
                    ?.alpha(1f)
                    ?.translationX(0f)
                    ?.setDuration(500L)
                    ?.setStartDelay(i * 50L)
                    ?.start()
            }
            binding.pbInitLoader.hide()
            footerContent.animate().cancel()
            footerContent.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(350L)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
    }

    /**
     * While tariffs load, the details button is hidden and disabled under its shimmer; afterwards
     * the shimmer fades out in 250 ms and the button returns at once.
     */
    private fun setTariffsProgress(loading: Boolean) {
        val details = binding.footerPanel.detailsButton
        val shimmer = binding.footerPanel.detailsShimmer
        if (loading) {
            details.alpha = 0f
            details.isEnabled = false
            shimmer.animate().cancel()
            shimmer.alpha = 1f
        } else {
            shimmer.animate().cancel()
            shimmer.animate().alpha(0f).setDuration(250L).start()
            details.alpha = 1f
            details.isEnabled = true
        }
    }

    /**
     * The same shimmer switch as setTariffsProgress, applied to the payment button.
     */
    private fun setAdditionalOptions(loading: Boolean) {
        val payment = binding.footerPanel.paymentButton
        val shimmer = binding.footerPanel.paymentShimmer
        if (loading) {
            payment.alpha = 0f
            payment.isEnabled = false
            shimmer.animate().cancel()
            shimmer.alpha = 1f
        } else {
            shimmer.animate().cancel()
            shimmer.animate().alpha(0f).setDuration(250L).start()
            payment.alpha = 1f
            payment.isEnabled = true
        }
    }

    /**
     * Shows the loader with the order-change text, or hides it; used around the Google Pay check.
     */
    private fun setLoadingBar(show: Boolean) {
        if (show) {
            binding.loader.loader.setBackgroundVisible(!viewModel.savingProgress.value.orFalse())
            binding.loader.loader.show(this, getString(R.string.changing_order), false)
        } else {
            binding.loader.loader.hide(this)
        }
    }

    /**
     * Passes 4, the value of View.INVISIBLE, as the hidden visibility, so the shimmer and the list
     * swap places.
     */
    private fun setTariffsLoading(loading: Boolean) {
        binding.footerPanel.categoriesShimmer.root.setVisible(loading, hiddenVisibility = 4)
        binding.footerPanel.categoriesList.setVisible(!loading, hiddenVisibility = 4)
    }

    /**
     * Disabled actions are drawn at half alpha as well as ignoring clicks.
     */
    private fun setActionEnabled(view: View, enabled: Boolean) {
        if (enabled) {
            view.alpha = 1f
            view.isEnabled = true
        } else {
            view.alpha = 0.5f
            view.isEnabled = false
        }
    }

    /**
     * Only the "GooglePay" payment type starts a task; any other type does nothing, and the loader
     * shown by handleTripCheckResult stays until something else hides it.
     */
    private fun setPaymentFromCheck(paymentType: String?, country: Country?) {
        if (paymentType == "GooglePay") {
            AutoResolveHelper.resolveTask(
                GooglePayHelper.createPaymentDataTask(this, country?.currencyCode, country?.code),
                this,
                991
            )
        }
    }

    /**
     * The icon shows whether a time is set: an empty or null time keeps the plain time icon.
     */
    private fun changeFavoriteRoute(header: String?, time: String?) {
        with(binding.footerPanel.timeButton) {
            setIconResource(if (time.isNullOrEmpty()) R.drawable.ic_time else R.drawable.ic_time_later)
            setText(header)
        }
    }

    private fun setOptionsCount(count: Int) {
        binding.footerPanel.detailsButton.setCount(count)
    }

    /**
     * Builds the launch intents read by viewModel.onIntent; the extras keys and mode strings must
     * match what the view model expects.
     */
    companion object {

        /**
         * Edit mode for an existing trip; the tariff category and payment flags are one-shot
         * extras removed after first use in this activity.
         */
        fun tripIntent(
            context: Context,
            tripId: Long,
            openTariffsCategory: String?,
            openPayments: Boolean
        ): Intent = Intent(context, EditTripActivity::class.java).apply {
            putExtra("extraTripId", tripId)
            putExtra("extraMode", "editTrip")

            putExtra("extraOpenTariffCategory", openTariffsCategory)
            putExtra("extraOpenPaymentMethods", openPayments)
        }

        /**
         * A null favoriteId means adding a new favorite, and any id means editing that favorite.
         */
        fun favoriteIntent(context: Context, favoriteId: Long?): Intent =
            Intent(context, EditTripActivity::class.java).apply {
                putExtra("extraFavoriteId", favoriteId)
                if (favoriteId != null) {
                    putExtra("extraMode", "editFavorite")
                } else {
                    putExtra("extraMode", "addFavorite")
                }
            }
    }
}
