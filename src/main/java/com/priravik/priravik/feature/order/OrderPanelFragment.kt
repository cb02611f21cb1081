/*
 * Runs the order panel that sits over a map: route points, tariff or category picker, payment
 * method, pickup time, extra options and the order button with its price, all fed by six
 * fragment-scoped view models. onAttach registers the activity-result launchers first, then
 * onCreateView inflates the binding and setupViews wires click listeners and LiveData observers.
 * Each observer hands its value to an update* method that changes only views. Clicks and dialogs
 * go back to the view models through suspend calls run with launch. Deep-link actions arriving
 * through onAction are retried until the related shimmer has faded, and the map child fragment is
 * added or reused and told how much room the panel leaves above it.
 */
package com.priravik.priravik.feature.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import app.extensions.hideKeyboard
import com.priravik.priravik.feature.cpf.CPFActivity
import com.priravik.priravik.feature.cpf.ConfirmIdentityActivity
import com.priravik.priravik.feature.identity.IdentityActivity
import navigation.IdentityFlow
import com.priravik.priravik.feature.joint_trip.JointTripActivity
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.map.OrderMapFragment
import com.priravik.priravik.feature.order.rent_car_agreement.RentCarAgreementViewModel
import com.priravik.priravik.feature.payments.account.PaymentAccountActivity
import com.priravik.priravik.feature.route.OrderRoutePointsViewModel
import com.priravik.priravik.feature.route.RoutePointsHelper
import com.priravik.priravik.feature.tariffs.TariffsCategoryAdapter
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff
import app.tariff.CategoriesDialog
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.ui.widgets.PriceTextAccentButton
import com.priravik.tools.ui.PaddingItemDecoration
import adapter.TariffAdapter
import agreement.RentCarAgreementDialog
import app.analytics.OrderFlowListener
import app.analytics.OrderPanelCallbacks
import databinding.OrderPanelBinding
import app.dialog.AlertDialogFragment
import app.dialog.BottomSheetInputDialog
import app.dialog.OptionsDialog
import app.extensions.animateVisibility
import app.extensions.gone
import app.extensions.isDisplayed
import app.extensions.orFalse
import app.extensions.orZero
import app.extensions.safeNavigate
import app.extensions.visible
import agreement.ActionListener
import agreement.CreateOrderFlow
import agreement.getAgreementDescriptionRes
import agreement.getFlowButtonText
import agreement.openUrl
import app.ui.FontManager
import googlepay.GooglePayHelper
import kotlinx.coroutines.launch
import ui.ThrottledClickListener
import maps.MapPanelHost
import app.model.CalculateDataset
import app.model.OrderPriravikTariffsDataset
import app.model.OrderTariffsDataset
import app.model.OrderMessage
import app.model.OrderState
import app.model.getPaymentIconId as getIconRes
import pricepanel.PriceDetailsDialog
import shimmer.applyShimmer
import utils.DimensionUtils
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.dialog.TimeWheelDialog
import app.payments.panel.PaymentMethodsPanel
import com.priravik.tools.remoteconfig.RemoteConfigManager
import contract.StartActivityForResultContract
import java.util.Calendar
import java.util.Date
import utils.SnackbarFactory
import utils.ThreadUtils

/**
 * Every view model call that takes this fragment or a Context runs only while it is attached,
 * because requireContext() and requireActivity() throw otherwise.
 */
class OrderPanelFragment : OrderPanelFragmentBase() {

    /**
     * Assigned in onCreateView. Any method that reaches it before then, including the retry branch
     * of processDeepLink, throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: OrderPanelBinding

    /**
     * Each of these is created by viewModels(), so it lives in this fragment's ViewModelStore and
     * is shared by every method here. The same instance survives view recreation.
     */
    private val routePointsViewModel: OrderRoutePointsViewModel by viewModels()
    private val jointTripsViewModel: OrderJointTripsViewModel by viewModels()
    private val tariffsViewModel: OrderTariffsViewModel by viewModels()
    private val rentCarAgreementViewModel: RentCarAgreementViewModel by viewModels()
    private val createOrderFlowViewModel: CreateOrderFlowViewModel by viewModels()
    private val orderPanelViewModel: OrderPanelViewModel by viewModels()

    /**
     * Set in onAttach and used later through ?.launch, so an unset launcher quietly skips the
     * launch. pointLauncher goes to RoutePointsHelper and the others are launched from this class.
     */
    private var pointLauncher: ActivityResultLauncher<Intent>? = null
    private var recalcLauncher: ActivityResultLauncher<Intent>? = null
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    private var tripsRefreshLauncher: ActivityResultLauncher<Intent>? = null
    private var messageLauncher: ActivityResultLauncher<Intent>? = null
    private var identityLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Only one of these two adapters is used, chosen by ThreadUtils.useTariffsList().
     * setupTariffsList creates it once and reuses it, so its items survive view recreation.
     * setupViews relies on that to hide the tariff shimmer at once when items already exist.
     */
    private var tariffsAdapter: TariffAdapter? = null
    private var tariffsCategoryAdapter: TariffsCategoryAdapter? = null

    /**
     * Taken from the map fragment when it is attached or reused. Later receives the panel size
     * from the layout listener and panel visibility from updatePanelState.
     */
    private var mapPanelHost: MapPanelHost? = null

    /**
     * These three are never assigned in this class and must be set before the view is built.
     * setupViews already reads remoteConfig through updateOrderButton.
     */
    lateinit var analytics: OrderFlowListener
    lateinit var panelAnalytics: OrderPanelCallbacks
    lateinit var remoteConfig: RemoteConfigManager

//region Activity Results
    private fun handleState(activityResult: ActivityResult) {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            runWhenReady { applyRoutePointResult(activityResult) }
        } else {
            panelAnalytics.onCancelAddMark()
        }
    }

    /**
     * Reads three extras. Example: point=2 with an address goes to updateRoutePoint at index 2. A
     * service point with no point index goes to updateServiceRoutePoint with -1 and a possibly
     * null address. An intent with neither counts as a cancel, as does a null ActivityResult.
     */
    private fun applyRoutePointResult(activityResult: ActivityResult?) {
        val routePoint = activityResult?.data?.getParcelableExtra<RoutePointResponse>("address")
        val servicePoint = activityResult?.data?.getParcelableExtra<ServiceRoutePoint>("service_point")
        val pointIndex = activityResult?.data?.getIntExtra("point", -1) ?: -1
        // Captured before the coroutine starts, so the view model receives the points as they were
        // before the change.
        val oldRoutePoints = orderPanelViewModel.routeInfo.routePoints
        if (pointIndex > -1 && routePoint != null) {
            launch {
                orderPanelViewModel.updateRoutePoint(requireContext(), pointIndex, routePoint, oldRoutePoints)
            }
        } else if (servicePoint != null) {
            launch {
                orderPanelViewModel.updateServiceRoutePoint(
                    requireContext(),
                    pointIndex,
                    servicePoint,
                    routePoint,
                    oldRoutePoints
                )
            }
        } else {
            panelAnalytics.onCancelAddMark()
        }
    }

    /**
     * Receives the result of the options screen opened from bDetails. A non-OK result leaves the
     * panel untouched.
     */
    private fun handleResultRecalc(activityResult: ActivityResult) {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            runWhenReady {
                launch { orderPanelViewModel.handleActivityResult(requireContext(), activityResult.data) }
            }
        }
    }

    /**
     * A null isAuthorized value counts as not authorized and sends the user to login.
     * handleLoginResult then continues with createOrder after a successful login.
     */
    private fun createOrderOrGoToLogin() {
        if (orderPanelViewModel.isAuthorized.value.orFalse()) {
            analytics.trackCreateOrder(true)
            launch { orderPanelViewModel.createOrder(requireContext()) }
        } else {
            analytics.trackLoginRequired()
            loginLauncher?.launch(LoginActivity.createIntent(requireActivity()))
        }
    }

    /**
     * Creates the order straight after a successful login without checking isAuthorized again. Any
     * other result code does nothing.
     */
    private fun handleLoginResult(activityResult: ActivityResult) {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            launch { orderPanelViewModel.createOrder(requireContext()) }
        }
    }

    /**
     * On RESULT_OK the tariffs are reloaded. Other result codes are ignored.
     */
    private fun handleTripsResult(activityResult: ActivityResult) {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            launch { orderPanelViewModel.loadTariffs(requireContext()) }
        }
    }

    /**
     * Receives the CPF and identity-confirmation screens launched by the identityRequired
     * observer. RESULT_OK shows the returned "message" extra, and every other code refreshes the
     * panel.
     */
    private fun handleMessageResult(activityResult: ActivityResult) {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            showMessage(activityResult.data?.getStringExtra("message"), 0)
        } else {
            launch { orderPanelViewModel.refresh(requireContext()) }
        }
    }

    /**
     * Confirmed and Skipped both create the order, and Cancelled does nothing. Any other code
     * shows the "message" extra, or the generic program error when the extra is missing.
     */
    private fun handleIdentityResult(activityResult: ActivityResult) {
        val resultCode = activityResult.resultCode
        if (resultCode == IdentityActivity.Result.Confirmed.code || resultCode == IdentityActivity.Result.Skipped.code) {
            launch { orderPanelViewModel.createOrder(requireContext()) }
        } else if (resultCode != IdentityActivity.Result.Cancelled.code) {
            val errorMessage = activityResult.data?.getStringExtra("message") ?: getString(R.string.ProgramErrorMsg)
            showMessage(errorMessage, 0)
        }
    }
//endregion

//region Deep Links
    override fun onAction(action: String, uri: Uri?) {
        processDeepLink(action, uri)
    }

    /**
     * A branch runs only when the view is active and predicate() holds, otherwise the call is
     * posted again after delay ms. While data loads, the update*Shimmer methods keep the shimmer
     * at alpha 1, so "visible with non-zero alpha" means not ready yet. In that case a branch
     * calls itself with a predicate and 1000 ms. The nested call fails the predicate at once and
     * posts itself 1000 ms later. That posted call uses the default delay of 0, so any further
     * retry is posted again without a delay until the predicate holds.
     */
    private fun processDeepLink(action: String, uri: Uri?, predicate: () -> Boolean = { true }, delay: Long = 0L) {
        if (isViewActive() && predicate()) {
            when (action) {
                "account", "addbankcard" -> {
                    // Opens the payment account screen with the deep-link URI attached. It does so
                    // only once a payment method is known and the payment shimmer is hidden or
                    // fully transparent.
                    val shimmer = binding.bPaymentShimmer
                    if (orderPanelViewModel.paymentMethod.value != null && (!shimmer.isDisplayed() || shimmer.alpha == 0f)) {
                        val intent = PaymentAccountActivity.ownedPaymentIntent(requireContext(), true)
                        intent.data = uri
                        startActivity(intent)
                    } else {
                        processDeepLink(action, uri, {
                            orderPanelViewModel.paymentMethod.value != null &&
                                (!shimmer.isDisplayed() || shimmer.alpha == 0f)
                        }, 1000L)
                    }
                }
                "tariff" -> {
                    // Waits for the tariff shimmer in the same way, through tariffPredicate.
                    if (binding.bTariffShimmer.isDisplayed() && binding.bTariffShimmer.alpha != 0f) {
                        processDeepLink(action, uri, { tariffPredicate() }, 1000L)
                        return
                    }
                    hideKeyboard(binding.clPanelContainer)
                    launch {
                        // When no category is chosen yet, a null selection is made before loading.
                        // After that the category named by the URI is fed to the adapter listener
                        // as if it were tapped.
                        if (!orderPanelViewModel.hasCategory()) {
                            orderPanelViewModel.selectCategory(null)
                        }
                        orderPanelViewModel.loadTariffs(requireContext())
                        val category = tariffsViewModel.getCategoryFromUri(uri)
                        if (category != null) {
                            // This takes the tap path in setupTariffsList. If it equals the
                            // selected category, the tariffs panel opens. Otherwise the category
                            // becomes selected. In tariffs-list mode the category adapter is null
                            // and nothing happens.
                            tariffsCategoryAdapter?.listener?.onCategoryClick(category)
                        }
                    }
                }
                "payment" -> {
                    // runCatching turns a non-numeric id into null.
                    val paymentMethodId = runCatching {
                        uri?.getQueryParameter("id")?.toInt()
                    }.getOrNull()
                    // Only a link without a numeric id opens the payment picker, by simulating a
                    // tap on bPayment once its shimmer has gone.
                    if (paymentMethodId == null) {
                        if (binding.bPaymentShimmer.isDisplayed() && binding.bPaymentShimmer.alpha != 0f) {
                            processDeepLink(action, uri, { paymentPredicate() }, 1000L)
                            return
                        }
                        binding.bPayment.callOnClick()
                    }
                }
                "time" -> if (binding.bTime.isDisplayed()) {
                    binding.bTime.callOnClick()
                }
                else -> {
                    // Any action not matched above just refreshes the panel.
                    launch { orderPanelViewModel.refresh(requireContext()) }
                }
            }
        } else {
            // try again once the panel is ready
            binding.clPanelContainer.postDelayed({ processDeepLink(action, uri, predicate) }, delay)
        }
    }

    /**
     * Ready means the shimmer is not displayed or is fully transparent, which is the state
     * updateTariffsShimmer(false) and updatePaymentShimmer(false) leave.
     */
    private fun tariffPredicate() = !binding.bTariffShimmer.isDisplayed() || binding.bTariffShimmer.alpha == 0f
    private fun paymentPredicate() = !binding.bPaymentShimmer.isDisplayed() || binding.bPaymentShimmer.alpha == 0f
//endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // setupViews must run after inflation because it binds views and starts observers on
        // viewLifecycleOwner. The map waits for runWhenReady. The view models are initialised with
        // this fragment only after the observers exist.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = OrderPanelBinding.inflate(inflater, container, false)
        setupViews()
        runWhenReady { showMapPanelIfNeeded() }
        tariffsViewModel.init(requireContext(), this)
        orderPanelViewModel.attach(requireContext(), this)
        return binding.root
    }

    override fun onAttach(context: Context) {
        // The Activity Result API needs these registrations to happen before the fragment is
        // created, which onAttach satisfies. Each launcher feeds one handle* method above.
        super.onAttach(context)

        // activity launchers
        pointLauncher = registerForActivityResult(StartActivityForResultContract()) { handleState(it) }
        recalcLauncher = registerForActivityResult(StartActivityForResultContract()) { handleResultRecalc(it) }
        loginLauncher = registerForActivityResult(StartActivityForResultContract()) { handleLoginResult(it) }
        tripsRefreshLauncher = registerForActivityResult(StartActivityForResultContract()) { handleTripsResult(it) }
        messageLauncher = registerForActivityResult(StartActivityForResultContract()) { handleMessageResult(it) }
        identityLauncher = registerForActivityResult(StartActivityForResultContract()) { handleIdentityResult(it) }
    }

    override fun onDetach() {
        // Unregisters the launchers held here, so a launch after detach has no callback to deliver
        // to.
        super.onDetach()
        pointLauncher?.unregister()
        recalcLauncher?.unregister()
        tripsRefreshLauncher?.unregister()
        messageLauncher?.unregister()
        identityLauncher?.unregister()
    }

    override fun onStart() {
        // Live updates run only between onStart and onStop, in step with stopUpdates below.
        super.onStart()
        orderPanelViewModel.startUpdates()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, including the return from any screen launched here.
        launch { orderPanelViewModel.refresh(requireContext()) }
    }

    override fun onStop() {
        super.onStop()
        orderPanelViewModel.stopUpdates()
    }

    /**
     * Reuses a map fragment found under its class-name tag, for example one hidden by hidePanel or
     * restored after recreation. It points that fragment's callbacks at this instance and shows it
     * again. Otherwise it creates a new map fragment into flMapContainer. In both cases
     * mapPanelHost comes from that fragment.
     */
    private fun showMapPanelIfNeeded() {
        val mapCallbacks = object : OrderMapFragment.MapCallbacks {
            // Map errors and camera movement go to the view model, while a map tap is only
            // tracked.
            override fun onMapError(e: Throwable) {
                orderPanelViewModel.onMapError(e)
            }

            override fun onCameraIdle() {
                orderPanelViewModel.setCameraMoving(false)
            }

            override fun onCameraMove() {
                orderPanelViewModel.setCameraMoving(true)
            }

            override fun onMapClick() {
                analytics.trackMapAction(0, null)
                panelAnalytics.onAddAddress(true)
            }
        }
        val existing = childFragmentManager.findFragmentByTag(OrderMapFragment::class.simpleName)
        if (existing != null) {
            (existing as? OrderMapFragment)?.let {
                it.setMapCallbacks(mapCallbacks)
                mapPanelHost = it.mapPanelHost
            }
            childFragmentManager.beginTransaction().show(existing).commit()
        } else {
            val transaction = childFragmentManager.beginTransaction()
            val orderMapFragment = OrderMapFragment.newInstance(mapCallbacks)
            mapPanelHost = orderMapFragment.mapPanelHost
            transaction.replace(R.id.flMapContainer, orderMapFragment, OrderMapFragment::class.simpleName).commit()
        }

        // tell the map how much space is left above the panel
        binding.clPanelContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                runCatching {
                    val panelHeight = binding.flContent.measuredHeight -
                        binding.clPanelContainer.measuredHeight -
                        ((binding.clPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    mapPanelHost?.setPanelSize(
                        binding.flContent.measuredWidth,
                        panelHeight
                    )
                }
            }
        })
    }

    /** Hides the map before the main screen leaves this tab (it switches once this transaction is done). */
    fun hidePanel() {
        childFragmentManager.findFragmentByTag(OrderMapFragment::class.simpleName)?.let {
            // commitAllowingStateLoss lets the hide go through even after the host has saved its
            // state.
            childFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
    }

    /**
     * Called before moving to the next screen, so the route drawn on the map is cleared first.
     */
    fun clearMapRoute() {
        val fragment = childFragmentManager.findFragmentByTag(OrderMapFragment::class.simpleName)
        if (fragment is OrderMapFragment) {
            fragment.clearRoute()
        }
    }

    /**
     * Must be called before the view changes it should animate. It starts a 150 ms AutoTransition
     * on the parent that captures the next layout change. runCatching hides failures such as a
     * detached parent.
     */
    private fun animateLayoutChanges() {
        runCatching {
            (binding.root.parent as? ViewGroup)?.let { group ->
                val transition = AutoTransition()
                transition.duration = 150L
                TransitionManager.beginDelayedTransition(group, transition)
            }
        }
    }

//region Panel Update
    private fun updatePriceDetails(priceState: CalculateDataset?) {
        // The price shows only outside call-operator mode and when the dataset reports a price. A
        // null title lambda or title falls back to an em dash, and the details marker shows only
        // when price details exist.
        if (!orderPanelViewModel.callOperatorMode.value.orFalse() && priceState?.getHasPrice().orFalse()) {
            binding.bOrder.setPriceVisible(true)
            priceState?.let { price ->
                binding.bOrder.setPriceTitleText(
                    price.getPriceTitle()?.invoke(requireContext())
                        ?: getString(R.string.mdash)
                )
                binding.bOrder.setPriceSubtitleText(price.getPriceSubtitle())
                binding.bOrder.setDetailsVisible(!price.getPriceDetails().isNullOrEmpty())
            } ?: run {
                binding.bOrder.setPriceTitleText(getString(R.string.mdash))
                binding.bOrder.setPriceSubtitleText(null)
            }
            return
        }
        // Reached for call-operator mode, a null dataset or a dataset without a price.
        binding.bOrder.setPriceVisible(false)
    }

    /**
     * Loading forces the price area visible so the button can show progress there. Turning loading
     * off does not hide it, because updatePriceDetails decides that.
     */
    private fun updateOrderLoading(isLoading: Boolean) {
        binding.bOrder.setLoading(isLoading)
        if (isLoading) {
            binding.bOrder.setPriceVisible(true)
        }
    }

    /**
     * The real button is disabled while hidden, so the transparent button cannot be tapped during
     * loading.
     */
    private fun updateDetailsShimmer(show: Boolean) {
        animateLayoutChanges()
        if (show) {
            binding.bDetails.alpha = 0f
            binding.bDetails.isEnabled = false
            binding.bDetailsShimmer.alpha = 1f
        } else {
            binding.bDetailsShimmer.alpha = 0f
            binding.bDetails.alpha = 1f
            binding.bDetails.isEnabled = true
        }
    }

    /**
     * vOrderSpace takes the button's place when it is gone. The agreement text follows the same
     * rule as updateOrderButton: visible only with the button shown and the AGREEMENT_ON_MAIN
     * flow.
     */
    private fun updateOrderButtonVisibility(visible: Boolean) {
        animateLayoutChanges()
        binding.bOrder.visibility = if (visible) View.VISIBLE else View.GONE
        binding.vOrderSpace.visibility = if (!visible) View.VISIBLE else View.GONE
        binding.tvRentCarAgreement.visibility =
            if (visible && createOrderFlowViewModel.createOrderFlow.value == CreateOrderFlow.AGREEMENT_ON_MAIN) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * These alpha values are exactly what paymentPredicate and the "account" deep-link check read.
     */
    private fun updatePaymentShimmer(show: Boolean) {
        if (show) {
            binding.bPayment.alpha = 0f
            binding.bPayment.isEnabled = false
            binding.bPaymentShimmer.alpha = 1f
        } else {
            binding.bPaymentShimmer.alpha = 0f
            binding.bPayment.alpha = 1f
            binding.bPayment.isEnabled = true
        }
    }

    /**
     * Besides swapping the button for its shimmer, this swaps the category list for its
     * placeholder. tariffPredicate reads bTariffShimmer's alpha, and the bTariff click handler
     * reads isEnabled.
     */
    private fun updateTariffsShimmer(show: Boolean) {
        if (show) {
            binding.bTariffShimmer.alpha = 1f
            binding.bTariff.alpha = 0f
            binding.bTariff.isEnabled = false
            binding.shimmerCategories.root.visible()
            binding.rvCategories.gone()
        } else {
            binding.bTariffShimmer.alpha = 0f
            binding.bTariff.alpha = 1f
            binding.bTariff.isEnabled = true
            binding.shimmerCategories.root.gone()
            binding.rvCategories.visible()
        }
    }

    /**
     * Showing returns early when the row is already displayed, so nothing re-animates or rebinds.
     * After the row appears, every item of the active adapter is rebound.
     */
    private fun updateCategoriesVisibility(show: Boolean) {
        animateLayoutChanges()
        if (show) {
            if (binding.llCategories.isDisplayed()) {
                return
            }
            binding.llCategories.animateVisibility(true)
            if (ThreadUtils.useTariffsList()) {
                tariffsAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
            } else {
                tariffsCategoryAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
            }
        } else {
            binding.llCategories.animateVisibility(false)
        }
    }

    /**
     * Slot 1 of the button holds the action text. Call-operator mode overrides the flow text.
     * setupViews first calls this with UNKNOWN before the flow LiveData emits.
     */
    private fun updateOrderButton(flow: CreateOrderFlow) {
        if (orderPanelViewModel.callOperatorMode.value.orFalse()) {
            binding.bOrder.setButtonText(1, getString(R.string.call_to_operator))
        } else {
            binding.bOrder.setButtonText(1, getFlowButtonText(flow, requireContext(), remoteConfig))
        }
        binding.tvRentCarAgreement.visibility =
            if (flow == CreateOrderFlow.AGREEMENT_ON_MAIN && binding.bOrder.visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.tvRentCarAgreement.text = getString(getAgreementDescriptionRes(remoteConfig))
    }

    /**
     * Switching call-operator mode off restores the flow text, with NORMAL when no flow is set
     * yet. The price area is not shown again here, because the next price emission does that.
     */
    private fun updateCallOperatorMode(callOperator: Boolean) {
        if (callOperator) {
            analytics.trackCallOperatorShown()
            binding.bOrder.setPriceVisible(false)
        }
        val text = if (callOperator) {
            getString(R.string.call_to_operator)
        } else {
            val flow = createOrderFlowViewModel.createOrderFlow.value ?: CreateOrderFlow.NORMAL
            getFlowButtonText(flow, requireContext(), remoteConfig)
        }
        binding.bOrder.setButtonText(1, text)
    }

    private fun updateTime(title: String?, time: String?) {
        // A null or empty time means an immediate order and picks ic_time, while any time value
        // picks ic_time_later.
        binding.bTime.setIconResource(if (time.isNullOrEmpty()) R.drawable.ic_time else R.drawable.ic_time_later)
        binding.bTime.setText(title)
    }

    private fun updateOptionsCount(count: Int) {
        binding.bDetails.setCount(count)
    }

    private fun updatePaymentMethod(method: PaymentMethod?) {
        // A null method passes icon resource 0 and a null title.
        binding.bPayment.setIconResource(method?.getIconRes() ?: 0)
        binding.bPayment.setText(method?.getTitle(requireContext()))
    }

    /**
     * Analytics fires on every emission that shows the block, not just the first one.
     */
    private fun updateJointTrips(show: Boolean, count: Int, highlighted: Boolean) {
        if (show) {
            analytics.trackJointTrips(count)
        }
        animateLayoutChanges()
        binding.vJointTrips.animateVisibility(show)
        binding.vJointTrips.update(count, highlighted)
    }

    private fun updatePlaceholder(show: Boolean) {
        animateLayoutChanges()
        binding.vPlaceholder.animateVisibility(show)
    }

    /**
     * Navigation fades and slides the panel in after 350 ms, then tells the map the panel is
     * visible. Loading fades it out and moves it down by its height plus bottom margin, for
     * example 800 + 24 = 824 px, and tells the map first. The old animation is cancelled, and the
     * null start and end actions make sure only the action set here runs.
     */
    private fun updatePanelState(state: OrderState?) {
        if (state is OrderState.Navigation) {
            binding.clPanelContainer.animate().cancel()
            binding.clPanelContainer.animate().setInterpolator(DecelerateInterpolator()).setStartDelay(350L).setDuration(250L)
                .alpha(1f).translationY(0f).withStartAction(null)
                .withEndAction { mapPanelHost?.setPanelVisible(true) }.start()
        } else if (state is OrderState.Loading) {
            binding.clPanelContainer.animate().cancel()
            val animator = binding.clPanelContainer.animate().setInterpolator(AccelerateInterpolator()).setStartDelay(0L)
                .setDuration(250L).alpha(0f)
            val panelHeight = binding.clPanelContainer.measuredHeight.toFloat()
            val bottomMargin = (binding.clPanelContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            animator.translationY(panelHeight + bottomMargin)
                .withStartAction { mapPanelHost?.setPanelVisible(false) }.withEndAction(null).start()
        }
        // A booked order is tracked with its tariff categories. Every other state counts as a
        // panel update, and Failure is also logged as a reset with -1. Every state is then
        // forwarded to a host activity that implements ActionListener.
        if (state is OrderState.Booked) {
            analytics.trackOrderPanel(null, state.getOrder(), orderPanelViewModel.routeInfo.tariffCategories)
        } else {
            if (state == OrderState.Failure) {
                analytics.trackPanelReset(-1)
            }
            analytics.trackPanelUpdated()
        }
        (activity as? ActionListener)?.onAction(state)
    }
//endregion

//region Panel Events
    private fun handlePanelEvent(event: OrderMessage?) {
        // Each message type maps to one handler. IdleMessage, ClearedMessage and DismissedMessage
        // map to empty handlers, and unknown or null events are only tracked. Because the observer
        // uses distinctUntilChanged, an event equal to the previous one never arrives here.
        analytics.trackPanelEvent(event)
        when (event) {
            is OrderMessage.TitleMessage -> showErrorMessage(event)
            is OrderMessage.PlainTextMessage -> showAttentionDialog(event)
            is OrderMessage.CountryMessage -> requestGooglePay(event)
            is OrderMessage.FooterMessage -> showChooseFromPointDialog(event)
            is OrderMessage.IdleMessage -> onPending(event)
            is OrderMessage.ClearedMessage -> onHandled(event)
            is OrderMessage.DismissedMessage -> onDismissed(event)
            is OrderMessage.PositionMessage -> checkMeetingPoint(event)
            is OrderMessage.HeaderMessage -> showInfoMessage(event)
            is OrderMessage.EmptyMessage -> showDebtDialog(event)
            is OrderMessage.CaptionMessage -> showNoticeMessage(event)
            is OrderMessage.HintTextMessage -> showAdditionalInfoDialog(event)
            is OrderMessage.OptionListMessage -> showOptions(event)
            is OrderMessage.TextOnlyMessage -> showTextMessage(event)
            is OrderMessage.HintMessage -> showWarningMessage(event)
            is OrderMessage.LoadingMessage -> showCreationConfirmDialog(event)
            is OrderMessage.IndexedTextMessage -> showMeetingPointWarning(event)
            else -> {}
        }
    }

    private fun showErrorMessage(event: OrderMessage.TitleMessage) {
        // The message text is a lambda that resolves against a Context, and a null result becomes
        // a null message.
        showMessage(event.text.invoke(requireContext())?.toString(), 0)
    }

    /**
     * Like the other dialogs here, it is skipped once the activity is gone or finishing. The two
     * buttons send VIEW intents whose URIs are the bare names "addbankcard" and "payment", the
     * same names processDeepLink handles. runCatching absorbs the exception thrown when no
     * activity accepts them.
     */
    private fun showDebtDialog(event: OrderMessage.EmptyMessage) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onPositiveClick(id: Int) {
                        val context = requireContext()
                        runCatching {
                            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("addbankcard")))
                        }
                    }

                    override fun onNegativeClick(id: Int) {
                        val context = requireContext()
                        runCatching {
                            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("payment")))
                        }
                    }
                },
                null,
                null,
                getString(R.string.DebtAccumulatedTitle),
                getString(R.string.DebtAccumulatedMessage),
                getString(R.string.add_bank_card),
                getString(R.string.ChooseAnother),
                null,
                true,
                0
            ).show(childFragmentManager, "fragment_dialog")
        }
    }

    private fun showDeniedCreateOrderPanel(reason: OrderPanelViewModel.DeniedReason) {
        // The tag lookup keeps a second denied panel from stacking on one already showing.
        // onAction is handed over so the panel's actions go through processDeepLink.
        launch {
            if (childFragmentManager.findFragmentByTag("denied_create_order") != null) {
                return@launch
            }
            val panel = orderPanelViewModel.createDeniedPanel(reason, this@OrderPanelFragment::onAction)
            panel.showSafely(childFragmentManager, "denied_create_order")
        }
    }

    private fun showWarningMessage(event: OrderMessage.HintMessage) {
        showMessage(event.text.invoke(requireContext())?.toString(), 0)
    }

    private fun showNoticeMessage(event: OrderMessage.CaptionMessage) {
        showMessage(event.text.invoke(requireContext())?.toString(), 0)
    }

    /**
     * The labels are passed so that the negative button carries R.string.Create. Only that button
     * confirms creation, and the positive "NotCreate" button does nothing.
     */
    private fun showCreationConfirmDialog(event: OrderMessage.LoadingMessage) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onNegativeClick(id: Int) {
                        launch { orderPanelViewModel.confirmOrderCreation(requireContext()) }
                    }
                },
                null,
                null,
                getString(R.string.CreationOrder),
                getString(R.string.CreationOrderDescription),
                getString(R.string.NotCreate),
                getString(R.string.Create),
                null,
                true,
                0
            ).show(childFragmentManager, "fragment_dialog")
        }
    }

    /**
     * Only the positive "next" button confirms. Closing leaves the order unconfirmed.
     */
    private fun showAttentionDialog(event: OrderMessage.PlainTextMessage) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onPositiveClick(id: Int) {
                        launch { orderPanelViewModel.confirmAttention(requireContext()) }
                    }
                },
                null,
                null,
                getString(R.string.Attention),
                event.text,
                getString(R.string.next),
                getString(R.string.Close),
                null,
                true,
                0
            ).show(childFragmentManager, "fragment_dialog")
        }
    }

    /**
     * The positive button opens the comment editor of the pickup point view.
     */
    private fun showChooseFromPointDialog(event: OrderMessage.FooterMessage) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onPositiveClick(id: Int) {
                        binding.rpvFrom.performCommentClick()
                    }
                },
                null,
                null,
                null,
                event.text.invoke(requireContext()),
                getString(R.string.Choose),
                getString(R.string.Cancel),
                null,
                true,
                0
            ).show(childFragmentManager, "fragment_dialog")
        }
    }

    private fun onPending(event: OrderMessage.IdleMessage) {}

    private fun showInfoMessage(event: OrderMessage.HeaderMessage) {
        showMessage(event.text.invoke(requireContext())?.toString(), 0)
    }

    private fun requestGooglePay(event: OrderMessage.CountryMessage) {
        // Only the "GooglePay" type starts a request. The currency and country codes may be null
        // when no current country is set.
        if (event.type == "GooglePay") {
            // the result comes back to onActivityResult with request code 991
            AutoResolveHelper.resolveTask(
                GooglePayHelper.createPaymentDataTask(
                    requireContext(),
                    event.currentCountry?.currencyCode,
                    event.currentCountry?.code
                ),
                requireActivity(),
                991
            )
        }
    }

    private fun onHandled(event: OrderMessage.ClearedMessage) {}

    private fun onDismissed(event: OrderMessage.DismissedMessage) {}

    /**
     * The "notEmpty" validator is handed to the dialog, and the confirmed text goes to the view
     * model. showAllowingStateLoss lets it appear even after state has been saved.
     */
    private fun showAdditionalInfoDialog(event: OrderMessage.HintTextMessage) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            BottomSheetInputDialog.newInstance(
                hint = event.hint?.toString(),
                title = getString(R.string.additional_information),
                validators = listOf("notEmpty"),
                positiveText = getString(R.string.Ok),
                listener = object : BottomSheetInputDialog.Callbacks {
                    override fun onConfirmed(value: String) {
                        launch { orderPanelViewModel.setAdditionalInfo(requireContext(), value) }
                    }
                }
            ).showAllowingStateLoss(childFragmentManager, "fragment_dialog")
        }
    }

    /**
     * Only index 0, the pickup point, can be completed here. Example: index 1 or null shows the
     * "meeting point empty" message. Index 0 opens the pickup comment, and that message still
     * appears when performCommentClick returns false.
     */
    private fun checkMeetingPoint(event: OrderMessage.PositionMessage) {
        val pointIndex = event.index
        if (pointIndex == null || pointIndex != 0) {
            showMessage(getString(R.string.meeting_point_empty), 0)
        } else if (!binding.rpvFrom.performCommentClick()) {
            showMessage(getString(R.string.meeting_point_empty), 0)
        }
    }

    private fun showTextMessage(event: OrderMessage.TextOnlyMessage) {
        showMessage(event.text?.toString(), 0)
    }

    /**
     * Index 0 gets a snackbar whose "specify" action opens the pickup comment, and any other index
     * gets the plain message.
     */
    private fun showMeetingPointWarning(event: OrderMessage.IndexedTextMessage) {
        val pointIndex = event.index
        if (pointIndex == null || pointIndex != 0) {
            showMessage(getString(R.string.meeting_point_empty), 0)
        } else {
            showSnackWithAction(event.text?.toString().orEmpty(), getString(R.string.specify), { view ->
                onSpecifyMeetingPointClick(view)
            }, 0)
        }
    }

    private fun onSpecifyMeetingPointClick(view: View?) {
        // The snackbar action can fire after the view is gone, so the view is checked before
        // binding is touched.
        if (isViewActive()) {
            if (!binding.rpvFrom.performCommentClick()) {
                showMessage(getString(R.string.meeting_point_empty), 0)
            }
        }
    }
//endregion

//region Tariff Update
    private fun setupTariffsList(rv: RecyclerView) {
        if (ThreadUtils.useTariffsList()) {
            if (tariffsAdapter == null) {
                tariffsAdapter = TariffAdapter(object : TariffAdapter.Listener {
                    override fun onTariffClick(tariff: Tariff?) {
                        // The selected tariff again (or the tariff button) offers its carriers.
                        if (tariff != null && tariff.id == tariffsAdapter?.selectedTariff?.id) launch { showCarriers(tariff) }
                        else launch { orderPanelViewModel.selectTariff(requireContext(), tariff) }
                    }
                })
            }
            rv.adapter = tariffsAdapter
        } else {
            if (tariffsCategoryAdapter == null) {
                tariffsCategoryAdapter = TariffsCategoryAdapter(object : TariffsCategoryAdapter.Listener {
                    override fun onCategoryClick(category: TariffCategory?) {
                        // The selected category again (or the tariff button) opens its tariffs with their prices.
                        if (category?.id != null && category.id == tariffsCategoryAdapter?.selectedCategory?.id) launch { showTariffsPanel(category) }
                        else launch { orderPanelViewModel.selectCategory(category) }
                    }
                })
            }
            rv.adapter = tariffsCategoryAdapter
        }
    }

    private fun updateTariffsDataset(dataset: OrderTariffsDataset?) {
        // The slide-in animation plays only when the category adapter is empty and tariffs are
        // loading, that is, for the first fill. A null dataset clears the items.
        animateLayoutChanges()
        val adapter = tariffsCategoryAdapter
        val isEmpty = adapter != null && adapter.itemCount == 0
        if (isEmpty && tariffsViewModel.loading.value.orFalse()) {
            animateCategoriesAppearance()
        }
        tariffsCategoryAdapter?.setItems(dataset?.getCategories()?.toMutableList() ?: ArrayList())
        tariffsCategoryAdapter?.setSelected(dataset?.getSelectedCategory(), dataset?.getSelectedTariffsIds() ?: ArrayList())

        val selectedCategory = dataset?.getSelectedCategory()
        if (selectedCategory != null) {
            binding.bTariff.setIconResource(TariffCategory.getIconRes(context, selectedCategory.iconName))
            binding.bTariff.setText(dataset.getTitle() ?: getString(R.string.Tariff))
            // The count badge appears only for more than one selected tariff. Example: 3 ids show
            // 3, while 1 id or none shows 0.
            binding.bTariff.setCount(dataset.getSelectedTariffsIds()?.size?.takeIf { it > 1 } ?: 0)
        } else {
            binding.bTariff.setIconResource(0)
            binding.bTariff.setText(getString(R.string.Tariff))
        }
        // The 500 ms delay gives the new items time to lay out before scrolling.
        // scrollToSelectedCategory rechecks that the view is still active.
        binding.rvCategories.postDelayed({ scrollToSelectedCategory() }, 500L)
    }

    private suspend fun showTariffsPanel(category: TariffCategory) {
        // The dialog factory may return null, and then nothing is shown. A chosen set of tariffs
        // and carrier is saved through the view model.
        tariffsViewModel.createCategoriesDialog(category, false, object : CategoriesDialog.CategoriesCallbacks {
            override fun onTariffSelected(tariffs: List<Tariff>, selectedCarrier: Carrier?) {
                launch { tariffsViewModel.saveTariffs(requireContext(), tariffs, selectedCarrier) }
            }
        })?.show(childFragmentManager, "fragment_dialog")
    }

    private suspend fun showCarriers(tariff: Tariff) {
        // Shows the carrier choice for one tariff and saves that tariff with the picked carrier.
        tariffsViewModel.createTariffDialog(tariff) { carrier ->
            launch { tariffsViewModel.saveTariffs(requireContext(), listOf(tariff), carrier) }
        }?.show(childFragmentManager, "fragment_dialog")
    }

    private fun scrollToSelectedCategory() {
        if (isViewActive() && binding.rvCategories.isDisplayed()) {
            tariffsCategoryAdapter?.let { adapter ->
                adapter.selectedPosition().takeIf { it >= 0 }?.let { position ->
                    binding.rvCategories.smoothScrollToPosition(position)
                }
            }
        }
    }

    /**
     * The list-mode counterpart of updateTariffsDataset. Here the button shows the selected
     * carrier's name, falling back to "Tariff" when it is null or empty, and never shows a count.
     */
    private fun updatePriravikTariffs(dataset: OrderPriravikTariffsDataset?) {
        animateLayoutChanges()
        val adapter = tariffsAdapter
        val isEmpty = adapter != null && adapter.itemCount == 0
        if (isEmpty && tariffsViewModel.loading.value.orFalse()) {
            animateCategoriesAppearance()
        }
        tariffsAdapter?.setItems(dataset?.getTariffs()?.toMutableList() ?: ArrayList(), true)
        tariffsAdapter?.setSelected(dataset?.getSelectedTariff(), dataset?.getSelectedCarrier())

        val selectedTariff = dataset?.getSelectedTariff()
        if (selectedTariff != null) {
            binding.bTariff.setIconResource(selectedTariff.getIconRes(requireContext()))
            binding.bTariff.setText(dataset.getSelectedCarrier()?.name?.takeIf { it.isNotEmpty() } ?: getString(R.string.Tariff))
            binding.bTariff.setCount(0)
        } else {
            binding.bTariff.setIconResource(0)
            binding.bTariff.setText(getString(R.string.Tariff))
        }
        binding.rvCategories.postDelayed({ scrollToSelectedTariff() }, 500L)
    }

    private fun scrollToSelectedTariff() {
        if (isViewActive() && binding.rvCategories.isDisplayed()) {
            tariffsAdapter?.let { adapter ->
                adapter.selectedPosition().takeIf { it >= 0 }?.let { position ->
                    binding.rvCategories.smoothScrollToPosition(position)
                }
            }
        }
    }

    /**
     * The row starts transparent and 64 dp to the right, then slides into place over 400 ms.
     * Cancelling first stops a half-run animation from fighting the reset.
     */
    private fun animateCategoriesAppearance() {
        binding.rvCategories.animate().cancel()
        binding.rvCategories.alpha = 0f
        binding.rvCategories.translationX = DimensionUtils.dpToPx(requireContext(), 64).toFloat()
        binding.rvCategories.animate().alpha(1f).translationX(0f).setDuration(400L).start()
    }
//endregion

    override fun onAuth() {
        // Both calls share one coroutine, so tariffs load only after the refresh has finished.
        super.onAuth()
        launch {
            orderPanelViewModel.refresh(requireContext())
            orderPanelViewModel.loadTariffs(requireContext())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 991 is the request code requestGooglePay passes to AutoResolveHelper. A non-OK result or
        // missing data hands null to the view model.
        if (requestCode == 991) {
            launch {
                val paymentData = if (resultCode == Activity.RESULT_OK && data != null) {
                    PaymentData.getFromIntent(data)
                } else {
                    null
                }
                orderPanelViewModel.processGooglePayResult(requireContext(), paymentData)
            }
        }
    }

    override fun makeSnackbar(message: String, duration: Int): Snackbar {
        // Anchors on the order button and lifts the snackbar by the button's height while it is
        // displayed, for example -160 px for a 160 px button. If the factory returns null, the
        // base implementation is used.
        return SnackbarFactory.create(binding.bOrder, message, duration)?.also { snackbar ->
            if (binding.bOrder.isDisplayed()) {
                snackbar.view.translationY = -1f * binding.bOrder.measuredHeight
            } else {
                snackbar.view.translationY = 0f
            }
        } ?: super.makeSnackbar(message, duration)
    }

    //region Update Options
    private fun showOptions(messageState: OrderMessage.OptionListMessage) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            // A null or empty option list shows nothing. Positive applies the options as currently
            // edited in the dialog, neutral resets them and negative only closes.
            if (!messageState.options.isNullOrEmpty()) {
                val listener = object : OptionsDialog.OptionsListener {
                    override fun onPositive(instance: OptionsDialog, which: Int) {
                        launch { orderPanelViewModel.applyOptions(requireContext(), instance.getOptions()) }
                    }

                    override fun onNeutral(instance: OptionsDialog, which: Int) {
                        launch { orderPanelViewModel.resetOptions(requireContext()) }
                    }

                    override fun onNegative(instance: OptionsDialog, which: Int) {
                        instance.dismiss()
                    }
                }
                OptionsDialog.newInstance(
                    listener,
                    getString(R.string.ExtraOptions),
                    null,
                    null,
                    getString(R.string.Ok),
                    getString(R.string.Cancel),
                    null,
                    messageState.options as ArrayList<Option>,
                    0
                ).show(childFragmentManager, "fragment_dialog")
            }
        }
    }
//endregion

    private fun setupViews() {
        // Route point views call animateLayoutChanges before changing their layout, so growing or
        // shrinking the points animates.
        binding.rpvFrom.setPreLayoutChangesListener { animateLayoutChanges() }
        binding.rpvTo.setPreLayoutChangesListener { animateLayoutChanges() }
        // A limit of 0 for view type 0 means category item views are not kept in the pool for
        // reuse.
        binding.rvCategories.recycledViewPool.setMaxRecycledViews(0, 0)
        setupTariffsList(binding.rvCategories)
        // Makes the tariff or category list scroll horizontally.
        binding.rvCategories.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvCategories.addItemDecoration(
            PaddingItemDecoration(
                1,
                DimensionUtils.dpToPx(requireContext(), 16),
                DimensionUtils.dpToPx(requireContext(), 16)
            )
        )
        binding.shimmerCategories.root.setup(3, 5, binding.shimmerCategories.shimmerItemsContainer)
        binding.shimmerCategories.shimmerItemsContainer.orientation = LinearLayout.HORIZONTAL
        // When an adapter kept from an earlier view already has items, the shimmer is hidden at
        // once instead of waiting for a loading emission.
        if (ThreadUtils.useTariffsList()) {
            if (tariffsAdapter?.itemCount.orZero() > 0) {
                updateTariffsShimmer(false)
            }
        } else {
            if (tariffsCategoryAdapter?.itemCount.orZero() > 0) {
                updateTariffsShimmer(false)
            }
        }
        binding.bPaymentShimmer.applyShimmer(requireContext())
        binding.bTariffShimmer.applyShimmer(requireContext())
        binding.bDetailsShimmer.applyShimmer(requireContext())

        // The suspend call builds the payment methods panel, and the listener passed in saves the
        // chosen method.
        binding.bPayment.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                launch {
                    orderPanelViewModel.openPaymentMethods(object : PaymentMethodsPanel.PaymentMethodListener {
                        override fun onPaymentMethodSelected(method: PaymentMethod?) {
                            // the fragment's scope: the click's coroutine has ended by the time a method is chosen
                            this@OrderPanelFragment.launch { orderPanelViewModel.setPaymentMethod(requireContext(), method) }
                        }

                        override fun onDismissed() {}
                    }).show(childFragmentManager, "payment_methods")
                }
            }
        })
        // Opens the time picker. The chosen immediate time, with an optional advance date, goes to
        // the view model on the fragment's scope, as with the payment choice.
        binding.bTime.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                launch {
                    orderPanelViewModel.openTimePicker(object : TimeWheelDialog.TimeSelectionListener {
                        override fun onTimeSelected(orderNow: Calendar, advanceOrder: Date?) {
                            this@OrderPanelFragment.launch { orderPanelViewModel.setPickupTime(orderNow, advanceOrder) }
                        }

                        override fun onCancelled() {}
                    }).show(childFragmentManager, "time_picker")
                }
            }
        })
        binding.bTariff.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                // bTariff is disabled while its shimmer shows, so taps during loading do nothing.
                // Otherwise the current selection is replayed through the adapter listener, which
                // opens the carriers or the tariffs panel, or selects null when nothing is
                // selected.
                if (binding.bTariff.isEnabled) {
                    if (ThreadUtils.useTariffsList()) {
                        tariffsAdapter?.listener?.onTariffClick(tariffsAdapter?.selectedTariff)
                    } else {
                        tariffsCategoryAdapter?.listener?.onCategoryClick(tariffsCategoryAdapter?.selectedCategory)
                    }
                }
            }
        })
        binding.bDetails.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                // openOptions suspends to build the options intent, and the result comes back
                // through handleResultRecalc.
                launch { recalcLauncher?.launch(orderPanelViewModel.openOptions(this@OrderPanelFragment)) }
            }
        })

        orderPanelViewModel.isFromPointLoading.distinctUntilChanged().observe(viewLifecycleOwner) { isLoading ->
            binding.rpvFrom.setLoading(isLoading)
        }

        // pointLauncher is passed in, so route point edits come back to handleState. The callbacks
        // only record analytics.
        RoutePointsHelper.bindRoutePoints(
            requireActivity(),
            viewLifecycleOwner,
            this,
            childFragmentManager,
            pointLauncher,
            binding.rpvFrom,
            binding.rpvTo,
            routePointsViewModel,
            object : RoutePointsHelper.RoutePointCallbacks {
                override fun onPointTypeSelected(type: Int) {
                    analytics.trackPointClick(type)
                }

                override fun onPointDeleted(index: Int) {
                    analytics.trackPointDelete(index)
                }

                override fun onPointMoved(index: Int) {
                    analytics.trackPointsSwap()
                }

                override fun onPointCleared() {
                    analytics.trackRouteClear()
                }

                override fun changePointComment(position: Int, comment: String) {
                    analytics.trackComment(comment)
                }
            }
        )

        // Puts the button in its pre-flow state and hides the price until the first price
        // emission.
        updateOrderButton(CreateOrderFlow.UNKNOWN)
        binding.bOrder.setPriceVisible(false)
        binding.bOrder.callbacks = object : PriceTextAccentButton.Callbacks {
            // Call-operator mode opens the denied panel with the CallOperator reason.
            // AGREEMENT_PANEL first shows the agreement dialog, NORMAL and AGREEMENT_ON_MAIN go
            // straight on, and UNKNOWN or an unset flow does nothing.
            override fun onButtonClick() {
                analytics.trackOrderButtonClick()
                if (orderPanelViewModel.callOperatorMode.value.orFalse()) {
                    analytics.trackCallOperator()
                    showDeniedCreateOrderPanel(OrderPanelViewModel.DeniedReason.CallOperator)
                } else {
                    when (createOrderFlowViewModel.createOrderFlow.value) {
                        CreateOrderFlow.AGREEMENT_PANEL -> {
                            RentCarAgreementDialog.show(childFragmentManager) { createOrderOrGoToLogin() }
                        }
                        CreateOrderFlow.NORMAL, CreateOrderFlow.AGREEMENT_ON_MAIN -> createOrderOrGoToLogin()
                        else -> {}
                    }
                }
            }

            // Price details open only when a price exists, the button is not loading and details
            // are present. The dialog's action runs the same create-or-login path as the main
            // button.
            override fun onPriceClick() {
                val priceTitle = binding.bOrder.priceTitleText?.toString() ?: ""
                analytics.trackPriceDetailsClick(requireContext(), priceTitle, binding.bOrder.isDetailsVisible())
                val price = orderPanelViewModel.price.value
                if (price != null) {
                    val detailsPrice = price.takeIf { !binding.bOrder.isLoading() && !it.getPriceDetails().isNullOrEmpty() }
                    if (detailsPrice != null) {
                        val flow = createOrderFlowViewModel.createOrderFlow.value ?: CreateOrderFlow.NORMAL
                        PriceDetailsDialog.newInstance(
                            { createOrderOrGoToLogin() },
                            detailsPrice.toResponse(),
                            getFlowButtonText(flow, requireContext(), remoteConfig)
                        ).showDialog(childFragmentManager, "price_details")
                    }
                }
            }
        }

        // A deduplicated call-operator flag drives the button text, while every denied reason
        // emission opens the denied panel, which keeps itself to one copy.
        orderPanelViewModel.callOperatorMode.distinctUntilChanged().observe(viewLifecycleOwner) { callOperator ->
            updateCallOperatorMode(callOperator)
        }
        orderPanelViewModel.deniedReason.observe(viewLifecycleOwner) { deniedReason ->
            showDeniedCreateOrderPanel(deniedReason)
        }

        binding.vJointTrips.setButtonClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                // Does nothing until joint trips are known. The pair is passed whole to the intent
                // builder, and setClass makes JointTripActivity the target.
                val trips = jointTripsViewModel.jointTrips.value ?: return
                startActivity(
                    jointTripsViewModel.getJointTripIntent(requireContext(), trips.first, trips.second)
                        .setClass(requireContext(), JointTripActivity::class.java)
                )
            }
        })

        FontManager.setRegular(binding.tvRentCarAgreement)
        // Clearing the movement method leaves clicks on the agreement text to the listener below.
        // That listener asks for the URL, and agreementUrl then opens it.
        binding.tvRentCarAgreement.movementMethod = null
        binding.tvRentCarAgreement.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                rentCarAgreementViewModel.openAgreement()
            }
        })
        rentCarAgreementViewModel.agreementUrl.observe(viewLifecycleOwner) { url ->
            openUrl(url, requireContext())
        }
        // The observer also receives the flow's first value and replaces the UNKNOWN text set
        // above.
        createOrderFlowViewModel.createOrderFlow.observe(viewLifecycleOwner, ::updateOrderButton)

        // Each new category or tariff dataset is drawn first and then reported to the panel view
        // model.
        tariffsViewModel.dataset.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            updateTariffsDataset(value)
            launch { orderPanelViewModel.onCategoriesChanged() }
        }
        tariffsViewModel.tariffsData.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            updatePriravikTariffs(value)
            launch { orderPanelViewModel.onTariffsChanged() }
        }
        tariffsViewModel.loading.distinctUntilChanged().observe(viewLifecycleOwner) { isLoading ->
            updateTariffsShimmer(isLoading)
        }
        orderPanelViewModel.isPaymentLoading.distinctUntilChanged().observe(viewLifecycleOwner) { isLoading ->
            updatePaymentShimmer(isLoading)
        }
        orderPanelViewModel.paymentMethod.distinctUntilChanged().observe(viewLifecycleOwner) { method ->
            updatePaymentMethod(method)
        }
        orderPanelViewModel.timeInfo.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            updateTime(value.first, value.second)
        }
        // The placeholder and the category row are mutually exclusive: showing one hides the
        // other.
        orderPanelViewModel.placeholderVisible.distinctUntilChanged().observe(viewLifecycleOwner) { show ->
            updatePlaceholder(show)
            updateCategoriesVisibility(!show)
        }
        // A null value hides the joint trips block. Otherwise first is the count and second the
        // highlighted flag.
        jointTripsViewModel.jointTrips.distinctUntilChanged().observe(viewLifecycleOwner) { trips ->
            updateJointTrips(trips != null, trips?.first ?: 0, trips?.second.orFalse())
        }
        tariffsViewModel.refreshing.distinctUntilChanged().observe(viewLifecycleOwner) { isLoading ->
            updateDetailsShimmer(isLoading)
        }
        orderPanelViewModel.optionsCount.distinctUntilChanged().observe(viewLifecycleOwner) { count ->
            updateOptionsCount(count)
        }
        orderPanelViewModel.orderButtonVisible.distinctUntilChanged().observe(viewLifecycleOwner) { visible ->
            updateOrderButtonVisibility(visible)
        }
        orderPanelViewModel.isCalculating.distinctUntilChanged().observe(viewLifecycleOwner) { isLoading ->
            updateOrderLoading(isLoading)
        }
        // This observer has no distinctUntilChanged, so every price emission is tracked and drawn.
        orderPanelViewModel.price.observe(viewLifecycleOwner) { priceState ->
            analytics.trackPriceChanged(orderPanelViewModel.routeInfo.calculateResponse)
            updatePriceDetails(priceState)
        }
        orderPanelViewModel.panelState.distinctUntilChanged().observe(viewLifecycleOwner) { state ->
            updatePanelState(state)
        }
        orderPanelViewModel.events.distinctUntilChanged().observe(viewLifecycleOwner) { event ->
            handlePanelEvent(event)
        }
        // Clears the map route at once, then navigates on a later pass only if the view is still
        // active. safeNavigate is used for the action.
        orderPanelViewModel.openNextScreen.observe(viewLifecycleOwner) {
            clearMapRoute()
            binding.clPanelContainer.post {
                if (isViewActive()) {
                    findNavController().safeNavigate(OrderPanelFragmentDirections.actionNext())
                }
            }
        }
        // Chooses identity confirmation when requirements ask for it, otherwise the CPF screen
        // with its optional flag. The intent builder may return null, which launches nothing, and
        // results go to handleMessageResult.
        orderPanelViewModel.identityRequired.observe(viewLifecycleOwner) { requirements ->
            messageLauncher?.let { launcher ->
                val intent = if (requirements?.confirmationRequired.orFalse()) {
                    ConfirmIdentityActivity.createIntent(requireContext(), requirements)
                } else {
                    CPFActivity.createIntent(requireContext(), requirements?.cpfOptional.orFalse())
                }
                intent?.let { launcher.launch(it) }
            }
        }
        // Starts the identity check for the order step, and its result codes are read by
        // handleIdentityResult.
        orderPanelViewModel.identityVerificationRequired.observe(viewLifecycleOwner) {
            identityLauncher?.launch(IdentityActivity.createIntent(requireContext(), IdentityFlow.Step.Order))
        }
    }

    companion object
}
