/*
 * Runs the order screen: route points at the top, option lists and comment and phone fields in a
 * scrolling body, and a footer with tariffs, payment method, pickup time and a create-order button
 * that also shows the price. setupObservers wires every view listener to OrderServiceViewModel and
 * its sibling view models and subscribes to their LiveData, so the views are redrawn from
 * view-model state instead of being set by the click handlers. Order problems arrive as
 * OrderMessage subtypes, and onOrderError routes each one to a snackbar, dialog or panel; several
 * of those call createOrder again with extra arguments. Results from other screens come back
 * through launchers registered in onAttach and unregistered in onDetach, plus the Google Pay
 * request code in onActivityResult. firstTariffRequiredLiveData switches between two layouts: one
 * that borrows the host activity's toolbar and bottom navigation, and one with its own toolbar and
 * status-bar styling.
 */
package com.priravik.priravik.feature.order_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.distinctUntilChanged
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import googlepay.GooglePayHelper
import shimmer.applyShimmer
import pricepanel.PriceConfirmationDialog
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import app.extensions.doOnLifecycleEvent
import app.extensions.hideKeyboard
import com.priravik.priravik.feature.cpf.CPFActivity
import com.priravik.priravik.feature.cpf.ConfirmIdentityActivity
import com.priravik.priravik.feature.identity.IdentityActivity
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.feature.options.OptionsListView
import com.priravik.priravik.feature.order.CreateOrderFlowViewModel
import com.priravik.priravik.feature.order.OrderJointTripsViewModel
import com.priravik.priravik.feature.order.OrderTariffsViewModel
import com.priravik.priravik.feature.order.rent_car_agreement.RentCarAgreementViewModel
import com.priravik.priravik.feature.payments.account.PaymentAccountActivity
import com.priravik.priravik.feature.route.OrderRoutePointsViewModel
import com.priravik.priravik.feature.route.RoutePointsHelper
import com.priravik.priravik.feature.tariffs.TariffsCategoryAdapter
import com.priravik.priravik.feature.joint_trip.JointTripActivity
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.ui.widgets.PriceTextAccentButton
import com.priravik.tools.AbsTextWatcher
import com.priravik.tools.MiUiHelper
import com.priravik.tools.ui.PaddingItemDecoration
import adapters.RoutePointAdapter
import app.dialog.AlertDialogFragment
import app.dialog.BottomSheetInputDialog
import app.dialog.OptionsDialog
import app.dialog.TimeWheelDialog
import ui.meetpoint.MeetPointDialog
import java.util.Calendar
import java.util.Date
import ui.ThrottledClickListener
import language.LanguageListener
import config.AppComponent
import adapter.TariffAdapter
import ui.controls.DelayedTextChangeListener
import helpers.AppHelper
import utils.SnackbarFactory
import utils.ThemeProvider
import utils.ThreadUtils
import utils.dpToPx
import kotlinx.coroutines.launch
import app.binding.OrderServiceBinding
import agreement.AgreementFlow
import agreement.OrderCreatedListener
import agreement.getAgreementDescriptionRes
import agreement.getFlowButtonText
import agreement.openUrl
import pricepanel.PriceDetailsDialog
import app.model.CalculateDataset
import app.model.OrderPriravikTariffsDataset
import navigation.IdentityFlow
import app.model.OrderCreateResult
import app.model.OrderMessage
import app.model.OrderTariffsDataset
import tripmodel.OptionsDataset
import app.model.getPaymentIconId
import app.model.getPaymentTitle
import app.ui.TextStyler
import agreement.RentCarAgreementDialog
import app.extensions.gone
import app.extensions.invisible
import app.extensions.isDisplayed
import app.extensions.isTrue
import app.extensions.setBottomPadding
import app.extensions.setVisible
import app.extensions.setupBackButton
import app.extensions.visible
import app.analytics.OrderFlowListener
import app.analytics.OrderPanelCallbacks
import app.analytics.ServiceAnalytics
import app.analytics.WishScreenListener

/**
 * Holds almost no order state itself: apart from the adapters and launchers below, everything
 * shown on screen is read from the view models declared further down. Those come from the
 * no-argument viewModels() delegate, which scopes them to this fragment, so they outlive view
 * recreation while the fragment instance stays.
 */
class OrderServiceFragment : OrderServiceFragmentBase(), FlagHolder {

    /**
     * Each launcher is assigned in onAttach and unregistered in onDetach. All call sites use
     * ?.launch, so a launch attempted while a launcher is null is skipped without any message.
     */
    private var routePointLauncher: ActivityResultLauncher<Intent>? = null
    private var paymentLauncher: ActivityResultLauncher<Intent>? = null
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    private var contactPickerLauncher: ActivityResultLauncher<Intent>? = null
    private var refreshLauncher: ActivityResultLauncher<Intent>? = null
    private var cpfLauncher: ActivityResultLauncher<Intent>? = null
    private var identityLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Assigned by RoutePointsHelper.setupNonRoutePoints in setupObservers. The routePointsLiveData
     * observer treats a null adapter as a reason to start a layout transition.
     */
    private var routePointsAdapter: RoutePointAdapter? = null

    /**
     * setupTariffsList builds only one of these two adapters, picked by
     * ThreadUtils.useTariffsList(). The other stays null, so updateTariffs or updateFastTariffs
     * for that kind does nothing except post its scroll.
     */
    private var tariffsAdapter: TariffAdapter? = null
    private var tariffsListAdapter: TariffsCategoryAdapter? = null

    /**
     * Public lateinit fields with no assignment in this class. Reading one before it is set throws
     * UninitializedPropertyAccessException, and many click handlers, observers and launcher
     * callbacks below report through them.
     */
    lateinit var analytics: OrderFlowListener
    lateinit var panelAnalytics: OrderPanelCallbacks
    lateinit var serviceAnalytics: ServiceAnalytics
    lateinit var eopAnalytics: WishScreenListener

    /**
     * Inflated in onCreateView. setupObservers and every view-touching method below assume it is
     * already set, so none of them can run before onCreateView.
     */
    private lateinit var binding: OrderServiceBinding

    private val routePointsViewModel by viewModels<OrderRoutePointsViewModel>()
    private val jointTripsViewModel by viewModels<OrderJointTripsViewModel>()
    private val tariffsViewModel by viewModels<OrderTariffsViewModel>()
    private val rentCarAgreementViewModel by viewModels<RentCarAgreementViewModel>()
    private val createOrderFlowViewModel by viewModels<CreateOrderFlowViewModel>()
    /**
     * Internal instead of private, so code elsewhere in the module can reach it through this
     * fragment.
     */
    internal val orderServiceViewModel by viewModels<OrderServiceViewModel>()

    /**
     * Works out a 0..1 fade from how far the body has scrolled. For example, with a toolbar_height
     * of 168 px and scrollY 84, alpha is 0.5; any scrollY of 168 or more gives 1. It is registered
     * in onResume, removed in onPause, and called once directly in setupObservers to set the
     * starting state.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val toolbarHeight = requireContext().resources.getDimension(R.dimen.toolbar_height)
        val alpha = if (binding.mainContent.scrollView.scrollY < toolbarHeight) {
            binding.mainContent.scrollView.scrollY / toolbarHeight
        } else {
            1f
        }
        // In the borrowed-toolbar layout, the host toolbar fades in instead. Otherwise the
        // fragment's own background strip is shown only while the body is scrolled away from the
        // top.
        if (orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            (requireActivity() as? LanguageListener)?.let {
                it.setToolbarVisible(true)
                it.setToolbarBackgroundAlpha(alpha)
            }
        } else {
            setFooterAlpha(binding.mainContent.scrollView.scrollY != 0, alpha)
        }
    }

    /**
     * Animates whatever layout changes happen next in the group, over 150 ms. A null group does
     * nothing, and runCatching swallows any exception from starting the transition, so a failed
     * animation never breaks the layout change itself.
     */
    private fun beginTransition(group: ViewGroup?) {
        runCatching {
            group?.let {
                TransitionManager.beginDelayedTransition(it, AutoTransition().apply { setDuration(150L) })
            }
        }
    }

    /**
     * Creates the order only when authorizedLiveData holds true. Otherwise it opens login, and
     * loginLauncher calls createOrder on RESULT_OK, so the order continues after a successful
     * sign-in. Several dialogs and the price panels call this as their confirm action.
     */
    private fun createOrderOrGoToLogin() {
        if (orderServiceViewModel.authorizedLiveData.value.isTrue()) {
            analytics.trackCreateOrder(true)
            launch {
                orderServiceViewModel.createOrder(requireContext())
            }
        } else {
            analytics.trackLoginRequired()
            loginLauncher?.launch(LoginActivity.createIntent(requireActivity()))
        }
    }

    /**
     * Despite the name, this drives the vToolbarBackground view. It is shown with the given alpha
     * when visible is true, and removed from layout (gone) when it is false.
     */
    private fun setFooterAlpha(visible: Boolean, alpha: Float) {
        if (visible) {
            binding.vToolbarBackground.alpha = alpha
            binding.vToolbarBackground.visible()
        } else {
            binding.vToolbarBackground.gone()
        }
    }

    /**
     * Reads the picked address or service point from the result extras. Example: extras point=2
     * with an address call updateRoutePoint(2, address). A service point is applied even when the
     * index is missing (-1). A result carrying neither is reported as no address selected.
     */
    private fun onRoutePointResult(result: ActivityResult) {
        val address = result.data?.getParcelableExtra<RoutePointResponse>("address")
        val servicePoint = result.data?.getParcelableExtra<ServiceRoutePoint>("service_point")
        // -1 stands for both a missing data intent and a missing "point" extra, so the address
        // branch needs an index of 0 or more.
        val index = result.data?.getIntExtra("point", -1) ?: -1
        if (index > -1 && address != null) {
            launch {
                routePointsViewModel.updateRoutePoint(index, address)
            }
        } else if (servicePoint != null) {
            launch {
                routePointsViewModel.setServiceRoutePoint(index, servicePoint)
            }
        } else {
            serviceAnalytics.onAddressNotSelected()
        }
    }

    /**
     * The price part of the create button stays hidden while order creation is denied or the
     * calculation has no price. Otherwise the title comes from the calculation's lambda, evaluated
     * with the current context, falling back to the mdash string when that lambda or its result is
     * null. The details affordance appears only when price details are non-empty.
     */
    private fun showCalculation(calculation: CalculateDataset?) {
        val denied = orderServiceViewModel.createOrderDenied.value.isTrue()
        if (!denied && calculation?.getHasPrice().isTrue()) {
            binding.footerPanel.bCreateOrder.setPriceVisible(true)
            if (calculation != null) {
                binding.footerPanel.bCreateOrder.setPriceTitleText(
                    calculation.getPriceTitle()?.invoke(requireContext()) ?: getString(R.string.mdash)
                )
                binding.footerPanel.bCreateOrder.setPriceSubtitleText(calculation.getPriceSubtitle())
                binding.footerPanel.bCreateOrder.setDetailsVisible(!calculation.getPriceDetails().isNullOrEmpty())
            } else {
                binding.footerPanel.bCreateOrder.setPriceTitleText(getString(R.string.mdash))
                binding.footerPanel.bCreateOrder.setPriceSubtitleText(null)
            }
            return
        }
        binding.footerPanel.bCreateOrder.setPriceVisible(false)
    }

    /**
     * Like showWarningMessage, showInfoMessage and showTextDialog, this resolves the message text
     * against the context and shows it as a long snackbar. The text may be null.
     */
    private fun showPlainMessage(error: OrderMessage.TitleMessage) {
        showMessage(error.text(requireContext())?.toString(), Snackbar.LENGTH_LONG)
    }

    /**
     * Shown only while an activity is attached and not finishing. The positive button fires an
     * ACTION_VIEW for "addbankcard" and the negative one for "payment", the same strings
     * processDeepLink handles. runCatching swallows the exception thrown when nothing can handle
     * the intent.
     */
    private fun showDebtDialog(error: OrderMessage.EmptyMessage) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onPositiveClick(id: Int) {
                        val context = requireContext()
                        runCatching {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("addbankcard")))
                        }
                    }

                    override fun onNegativeClick(id: Int) {
                        val context = requireContext()
                        runCatching {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("payment")))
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

    private fun showWarningMessage(error: OrderMessage.HintMessage) {
        showMessage(error.text(requireContext())?.toString(), Snackbar.LENGTH_LONG)
    }

    /**
     * Runs the deep link [action] once the screen is active and [predicate] holds,
     * otherwise retries after [delay] milliseconds.
     */
    private fun processDeepLink(
        action: String,
        uri: Uri?,
        predicate: () -> Boolean = { true },
        delay: Long = 0L
    ) {
        // Both the screen state and the predicate are checked again on each attempt. A case branch
        // that is not ready calls back in with its own readiness predicate and a 1000 ms delay;
        // since that predicate is false at that moment, the call falls through to the delayed post
        // at the bottom.
        if (isActive() && predicate()) {
            when (action) {
                "account", "addbankcard" -> {
                    // The payment shimmer counts as finished when it is hidden or fully
                    // transparent. setPaymentLoading sets its alpha to 0 when loading ends, so
                    // alpha 0 means the payment method has loaded.
                    val shimmer = binding.footerPanel.bPaymentShimmer
                    if (orderServiceViewModel.paymentMethodLiveData.value != null &&
                        (!shimmer.isDisplayed() || shimmer.alpha == 0f)
                    ) {
                        // The deep-link URI is copied onto the intent so PaymentAccountActivity
                        // receives the same link data.
                        val intent = PaymentAccountActivity.newIntent(requireContext(), orderServiceViewModel.paymentMethodLiveData.value)
                        intent.data = uri
                        startActivity(intent)
                    } else {
                        processDeepLink(action, uri, {
                            orderServiceViewModel.paymentMethodLiveData.value != null &&
                                (!shimmer.isDisplayed() || shimmer.alpha == 0f)
                        }, 1000L)
                    }
                }
                "tariff" -> {
                    // Waits until the tariff shimmer is gone and the borrowed-toolbar layout is
                    // active. The category is then selected through the category adapter's
                    // listener, which calls selectCategory. When the flat tariff list is in use,
                    // tariffsListAdapter is null and nothing is selected.
                    if (!binding.footerPanel.tariffsShimmer.root.isDisplayed() &&
                        orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()
                    ) {
                        hideKeyboard(binding.footerPanel.clFooter)
                        launch {
                            // The pending comment is saved as null first if it has not been saved
                            // yet, so switching category works from a settled comment state.
                            if (!orderServiceViewModel.isCommentSaved()) {
                                orderServiceViewModel.saveComment(null)
                            }
                            val category = tariffsViewModel.getCategoryFromUri(uri)
                            if (category != null) {
                                tariffsListAdapter?.listener?.onCategoryClick(category)
                            }
                        }
                        return
                    }
                    processDeepLink(action, uri, {
                        !binding.footerPanel.tariffsShimmer.root.isDisplayed() &&
                            orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()
                    }, 1000L)
                }
                "payment" -> {
                    // runCatching turns a non-numeric id into null as well. For example, "?id=abc"
                    // opens the payment picker just as a missing id does, while "?id=5" does
                    // nothing in this branch.
                    val id = runCatching { uri?.getQueryParameter("id")?.toInt() }.getOrNull()
                    if (id == null) {
                        val shimmer = binding.footerPanel.bPaymentShimmer
                        if (shimmer.isDisplayed() && shimmer.alpha != 0f) {
                            processDeepLink(action, uri, {
                                !binding.footerPanel.bPaymentShimmer.isDisplayed() ||
                                    binding.footerPanel.bPaymentShimmer.alpha == 0f
                            }, 1000L)
                            return
                        }
                        // The click goes through the payment button's own throttled listener, so
                        // it opens the same method picker a tap would.
                        binding.footerPanel.bPayment.callOnClick()
                    }
                }
                "time" -> {
                    // There is no retry here: if the time button is not displayed, the link is
                    // dropped.
                    if (binding.footerPanel.bTime.isDisplayed()) {
                        binding.footerPanel.bTime.callOnClick()
                    }
                }
                else -> {
                    // Any other action only refreshes the order data.
                    launch {
                        orderServiceViewModel.refresh(requireContext())
                    }
                }
            }
        } else {
            // The retry is posted on the scroll view, so it runs on the main thread. It keeps the
            // same action, URI and predicate.
            binding.mainContent.scrollView.postDelayed({
                processDeepLink(action, uri, predicate)
            }, delay)
        }
    }

    private fun showInfoMessage(error: OrderMessage.CaptionMessage) {
        showMessage(error.text(requireContext())?.toString(), Snackbar.LENGTH_LONG)
    }

    /**
     * Button roles are swapped here: the positive button is "NotCreate" and does nothing, while
     * the negative button, labelled "Create", calls createOrder with a true second argument that
     * the first call did not pass.
     */
    private fun showCreationOrderDialog(error: OrderMessage.LoadingMessage) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onNegativeClick(id: Int) {
                        launch {
                            orderServiceViewModel.createOrder(requireContext(), true)
                        }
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
     * The positive "next" button repeats createOrder with false and true as the extra arguments.
     * "Close" only dismisses.
     */
    private fun showAttentionDialog(error: OrderMessage.PlainTextMessage) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onPositiveClick(id: Int) {
                        launch {
                            orderServiceViewModel.createOrder(requireContext(), false, true)
                        }
                    }
                },
                null,
                null,
                getString(R.string.Attention),
                error.text,
                getString(R.string.next),
                getString(R.string.Close),
                null,
                true,
                0
            ).show(childFragmentManager, "fragment_dialog")
        }
    }

    /**
     * An adapter already held in the field is reused, so recreating the view keeps its items and
     * selection. Only the adapter kind chosen by ThreadUtils.useTariffsList() is built and
     * attached.
     */
    private fun setupTariffsList(view: RecyclerView) {
        if (ThreadUtils.useTariffsList()) {
            val adapter = tariffsAdapter ?: TariffAdapter(object : TariffAdapter.Listener {
                override fun onTariffClick(tariff: Tariff?) {
                    launch {
                        orderServiceViewModel.selectTariff(tariff)
                    }
                }
            }).also { tariffsAdapter = it }
            view.adapter = adapter
        } else {
            val adapter = tariffsListAdapter ?: TariffsCategoryAdapter(object : TariffsCategoryAdapter.Listener {
                override fun onCategoryClick(category: TariffCategory?) {
                    launch {
                        orderServiceViewModel.selectCategory(category)
                    }
                }
            }).also { tariffsListAdapter = it }
            view.adapter = adapter
        }
    }

    /**
     * Confirming opens the departure row's address search, the same as tapping it.
     * showChooseAltDialog does the same for the destination row.
     */
    private fun showChooseDialog(error: OrderMessage.FooterMessage) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onPositiveClick(id: Int) {
                        binding.mainContent.rpvFrom.performButtonClick()
                    }
                },
                null,
                null,
                null,
                error.text(requireContext()),
                getString(R.string.Choose),
                getString(R.string.Cancel),
                null,
                true,
                0
            ).show(childFragmentManager, "fragment_dialog")
        }
    }

    /**
     * The tag lookup stops a second copy of the panel when both the button and the
     * deniedRoutePoint observer ask for it. The panel's action calls the operator.
     */
    private fun showDeniedCreateOrderPanel() {
        launch {
            if (childFragmentManager.findFragmentByTag("denied_create_order") != null) {
                return@launch
            }
            val panel = orderServiceViewModel.createDeniedOrderPanel { _, _ -> orderServiceViewModel.callOperator() }
            panel.showSafely(childFragmentManager, "denied_create_order")
        }
    }

    private fun showChooseAltDialog(error: OrderMessage.SubtitleMessage) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            AlertDialogFragment.newInstance(
                object : AlertDialogFragment.NoOpListener() {
                    override fun onPositiveClick(id: Int) {
                        binding.mainContent.rpvTo.performButtonClick()
                    }
                },
                null,
                null,
                null,
                error.text(requireContext()),
                getString(R.string.Choose),
                getString(R.string.Cancel),
                null,
                true,
                0
            ).show(childFragmentManager, "fragment_dialog")
        }
    }

    /**
     * The options are copied into a mutable list before being handed over. A null options list is
     * passed through as null.
     */
    private fun updateOptionsFooter(options: OptionsDataset) {
        binding.mainContent.olvOptions.setOptions(options.options?.toMutableList(), options.values, false)
    }

    private fun showTextDialog(error: OrderMessage.HeaderMessage) {
        showMessage(error.text(requireContext())?.toString(), Snackbar.LENGTH_LONG)
    }

    /**
     * Of what the dialog reports, only the meet-point text reaches the view model; the point
     * index, title and hint are dropped. commitAllowingStateLoss lets the panel be added even
     * after the state has been saved, at the cost of losing it if the state is restored.
     */
    private fun showRoutePointCommentPanel(index: Int) {
        launch {
            val panel = routePointsViewModel.pickMeetPoint(
                index,
                getString(R.string.meet_point_hint),
                object : MeetPointDialog.Listener {
                    override fun onMeetPointSelected(point: Int, meetPoint: String, title: String?, hint: String?) {
                        orderServiceViewModel.onMeetPointSelected(meetPoint)
                    }
                })
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(panel, "meet_points")
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Only messages whose type is "GooglePay" start the payment sheet. The result returns under
     * request code 991, the same code onActivityResult below checks.
     */
    private fun startGooglePay(error: OrderMessage.CountryMessage) {
        if (error.type == "GooglePay") {
            AutoResolveHelper.resolveTask(
                GooglePayHelper.loadPaymentData(
                    requireContext(),
                    error.currentCountry?.currencyCode,
                    error.currentCountry?.code
                ),
                requireActivity(),
                991
            )
        }
    }

    private fun updateExtraOptions(options: OptionsDataset) {
        binding.mainContent.olvAdditionalOptions.setOptions(options.options?.toMutableList(), options.values, false)
        // The comment and the other rider's phone are the order's own.
        orderServiceViewModel.routeMeta.let { additional ->
            with(binding.mainContent.orderDetails) {
                etComment.setText(additional.comment)
                // After setText, the cursor is moved to the end of the text. setText also notifies
                // the text watchers added in setupObservers.
                etComment.setSelection(etComment.text?.length ?: 0)
                // A stored number is shown with a leading "+", so "123" appears as "+123"; a null
                // or blank number clears the field.
                etPhone.setText(if (additional.otherPhone.isNullOrBlank()) "" else "+" + additional.otherPhone)
                etPhone.setSelection(etPhone.text?.length ?: 0)
            }
        }
    }

    /**
     * resolvePointPlace may return no panel, and then nothing is shown. The panel is added under
     * the "delivery" tag with commitAllowingStateLoss.
     */
    private fun showOrderErrorPanel(error: OrderMessage.ClearedMessage) {
        launch {
            val panel = routePointsViewModel.resolvePointPlace(null)
            if (panel != null) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(panel, "delivery")
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Turning loading on also forces the price area visible so the loading state shows. Turning it
     * off leaves visibility to showCalculation.
     */
    private fun setPriceButtonLoading(loading: Boolean) {
        binding.footerPanel.bCreateOrder.setLoading(loading)
        if (loading) {
            binding.footerPanel.bCreateOrder.setPriceVisible(true)
        }
    }

    private fun focusRoutePoint(error: OrderMessage.IndexMessage) {
        // The departure and destination rows open their address search; a later stop is scrolled to.
        when (val index = error.index) {
            // A message without an index leaves the screen unchanged.
            null -> Unit
            0 -> binding.mainContent.rpvFrom.performButtonClick()
            1 -> binding.mainContent.rpvTo.performButtonClick()
            else -> binding.mainContent.rvRoutePoints.smoothScrollToPosition(index)
        }
    }

    /**
     * While loading, each body child is made transparent and pushed left by (i + 1) * 32 dp: child
     * 0 sits at -32 dp and child 2 at -96 dp. The footer is pushed down by its measured height, or
     * by 160 dp before it has been measured. On finish, each child animates back over 500 ms,
     * starting i * 50 ms later, so child 2 starts at 100 ms.
     */
    private fun setContentLoading(loading: Boolean) {
        val content = binding.mainContent.clContent
        if (loading) {
            for (i in 0 until content.childCount) {
                content.getChildAt(i)?.alpha = 0f
                content.getChildAt(i)?.translationX = requireContext().dpToPx((i + 1) * 32) * -1f
            }
            binding.loadingOverlay.visible()
            binding.vToolbarBackground.alpha = 1f
            binding.footerPanel.clFooter.alpha = 0f
            binding.footerPanel.clFooter.translationY =
                (binding.footerPanel.clFooter.measuredHeight.takeIf { it > 0 }
                    ?: requireContext().dpToPx(160)).toFloat()
        } else {
            for (i in 0 until content.childCount) {
                // Any running animation is cancelled first, so a half-finished animation cannot
                // fight the new one.
                content.getChildAt(i)?.animate()?.cancel()
                content.getChildAt(i)?.animate()
                    ?.setInterpolator(FastOutSlowInInterpolator())
                    ?.alpha(1f)
                    ?.translationX(0f)
                    ?.setDuration(500L)
                    ?.setStartDelay(i * 50L)
                    ?.start()
            }
            // Invisible rather than gone, so the overlay keeps its place in the layout.
            binding.loadingOverlay.invisible()
            binding.footerPanel.clFooter.animate().cancel()
            binding.footerPanel.clFooter.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(350L)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
    }

    /**
     * The dialog's title comes from the message hint, and the "notEmpty" validator rejects an
     * empty answer. On confirm, the comment is saved before createOrder is called in the same
     * coroutine, so the order is created with the new comment.
     */
    private fun showCommentDialog(error: OrderMessage.HintTextMessage) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            BottomSheetInputDialog.newInstance(
                title = error.hint?.toString(),
                hint = getString(R.string.additional_information),
                validators = listOf("notEmpty"),
                positiveText = getString(R.string.Ok),
                listener = object : BottomSheetInputDialog.Callbacks {
                    override fun onConfirmed(value: String) {
                        launch {
                            orderServiceViewModel.saveComment(value)
                            orderServiceViewModel.createOrder(requireContext())
                        }
                    }
                }
            ).present(childFragmentManager, "fragment_dialog")
        }
    }

    /**
     * The button and its shimmer swap by alpha, not visibility, so the footer does not change
     * size. The button is also disabled while loading, so a tap on the invisible button does
     * nothing. setPaymentLoading below uses the same pattern, and processDeepLink reads the
     * shimmer's alpha to tell when loading has ended.
     */
    private fun setDetailsLoading(loading: Boolean) {
        if (loading) {
            binding.footerPanel.bDetails.alpha = 0f
            binding.footerPanel.bDetails.isEnabled = false
            binding.footerPanel.bDetailsShimmer.alpha = 1f
        } else {
            binding.footerPanel.bDetailsShimmer.alpha = 0f
            binding.footerPanel.bDetails.alpha = 1f
            binding.footerPanel.bDetails.isEnabled = true
        }
    }

    /**
     * Only index 0, the departure, tries to open the row's meeting-point comment. Any other index,
     * or a null one, goes straight to the snackbar, and so does a failed open: index 1 shows the
     * snackbar, as does index 0 when performCommentClick returns false.
     */
    private fun showMeetingPointError(error: OrderMessage.PositionMessage) {
        val index = error.index
        if (index == null || index != 0) {
            showMessage(getString(R.string.meeting_point_empty), Snackbar.LENGTH_LONG)
        } else if (!binding.mainContent.rpvFrom.performCommentClick()) {
            showMessage(getString(R.string.meeting_point_empty), Snackbar.LENGTH_LONG)
        }
    }

    private fun setPaymentLoading(loading: Boolean) {
        if (loading) {
            binding.footerPanel.bPayment.alpha = 0f
            binding.footerPanel.bPayment.isEnabled = false
            binding.footerPanel.bPaymentShimmer.alpha = 1f
        } else {
            binding.footerPanel.bPaymentShimmer.alpha = 0f
            binding.footerPanel.bPayment.alpha = 1f
            binding.footerPanel.bPayment.isEnabled = true
        }
    }

    private fun showServerMessage(error: OrderMessage.TextOnlyMessage) {
        showMessage(error.text?.toString(), Snackbar.LENGTH_LONG)
    }

    /**
     * The argument means "loading". The shimmer and the list swap with INVISIBLE, so the footer
     * keeps its height either way.
     */
    private fun setTariffsVisible(shimmerVisible: Boolean) {
        binding.footerPanel.tariffsShimmer.root.setVisible(shimmerVisible, hiddenVisibility = View.INVISIBLE)
        binding.footerPanel.rvCategories.setVisible(!shimmerVisible, hiddenVisibility = View.INVISIBLE)
    }

    /**
     * The same index rule as showMeetingPointError applies, but index 0 first offers a snackbar
     * with a "specify" action. The action checks isActive again because it can be tapped after the
     * screen is no longer active.
     */
    private fun showSpecifyPanel(error: OrderMessage.IndexedTextMessage) {
        val index = error.index
        if (index == null || index != 0) {
            showMessage(getString(R.string.meeting_point_empty), Snackbar.LENGTH_LONG)
        } else {
            showSnackWithAction(error.text?.toString() ?: "", getString(R.string.specify), {
                if (isActive()) {
                    if (!binding.mainContent.rpvFrom.performCommentClick()) {
                        showMessage(getString(R.string.meeting_point_empty), Snackbar.LENGTH_LONG)
                    }
                }
            }, Snackbar.LENGTH_LONG)
        }
    }

    /**
     * The button text goes into slot 1. A denied order shows "call operator"; otherwise the text
     * follows the flow, with null treated as UNKNOWN. The createOrderDenied observer writes the
     * same slot, so whichever runs last wins. The agreement line under the button is visible only
     * for AGREEMENT_ON_MAIN.
     */
    private fun updateCreateOrderFlow(flow: AgreementFlow?) {
        if (orderServiceViewModel.createOrderDenied.value.isTrue()) {
            binding.footerPanel.bCreateOrder.setButtonText(1, getString(R.string.call_to_operator))
        } else {
            binding.footerPanel.bCreateOrder.setButtonText(
                1,
                getFlowButtonText(flow ?: AgreementFlow.UNKNOWN, requireContext(), remoteConfigManager)
            )
        }
        binding.footerPanel.tvRentCarAgreement.visibility =
            if (flow == AgreementFlow.AGREEMENT_ON_MAIN) View.VISIBLE else View.GONE
        binding.footerPanel.tvRentCarAgreement.setText(getAgreementDescriptionRes(remoteConfigManager))
    }

    /**
     * Nothing is shown for an empty or null option list. Positive applies the edited options and
     * neutral skips them, each dismissing only after the view-model call returns. Negative just
     * closes the dialog.
     */
    private fun showExtraOptionsDialog(error: OrderMessage.OptionListMessage) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            if (!error.options.isNullOrEmpty()) {
                OptionsDialog.newInstance(
                    object : OptionsDialog.OptionsListener {
                        override fun onPositive(dialog: OptionsDialog, id: Int) {
                            launch {
                                orderServiceViewModel.applyExtraOptions(dialog.getOptions())
                                dialog.dismiss()
                            }
                        }

                        override fun onNeutral(dialog: OptionsDialog, id: Int) {
                            launch {
                                orderServiceViewModel.skipExtraOptions()
                                dialog.dismiss()
                            }
                        }

                        override fun onNegative(dialog: OptionsDialog, id: Int) {
                            dialog.dismiss()
                        }
                    },
                    getString(R.string.ExtraOptions),
                    null,
                    null,
                    getString(R.string.Ok),
                    getString(R.string.Cancel),
                    null,
                    error.options as ArrayList<Option>,
                    0
                ).showDialog(childFragmentManager, "fragment_dialog")
            }
        }
    }

    /**
     * An empty or null later value means an immediate order and uses the plain clock icon; any
     * other value switches to the later icon. The button text is the time string as given.
     */
    private fun updateTimeButton(time: String?, later: String?) {
        binding.footerPanel.bTime.setIconResource(
            if (later.isNullOrEmpty()) R.drawable.ic_time else R.drawable.ic_time_later
        )
        binding.footerPanel.bTime.text = time
    }

    private fun setTariffCountText(count: Int) {
        binding.footerPanel.bDetails.setCount(count)
    }

    /**
     * Success reports the order panel with the current route. Cancelled reports a reset with -1
     * and then a panel update. Any other result, including null, reports only the update. The
     * result is always forwarded to the activity if it implements OrderCreatedListener.
     */
    private fun onOrderCreated(result: OrderCreateResult?) {
        if (result is OrderCreateResult.Success) {
            analytics.trackOrderPanel(null, orderServiceViewModel.routeMeta, null)
        } else {
            if (result == OrderCreateResult.Cancelled) {
                analytics.trackPanelReset(-1)
            }
            analytics.trackPanelUpdated()
        }
        (activity as? OrderCreatedListener)?.onOrderCreated(result)
    }

    private fun updatePaymentMethod(method: PaymentMethod?) {
        // A null method sets the icon to resource 0, which clears it, and the title to null.
        binding.footerPanel.bPayment.setIconResource(method?.getPaymentIconId() ?: 0)
        binding.footerPanel.bPayment.text = method?.getPaymentTitle(requireContext())
    }

    /**
     * Every message is reported to analytics before the dispatch, including null and unmatched
     * ones. The when takes the first matching branch, so if one subtype extended another, its
     * position here would decide which handler runs. Unmatched messages and null do nothing more.
     */
    private fun onOrderError(error: OrderMessage?) {
        analytics.trackPanelEvent(error)
        when (error) {
            is OrderMessage.TitleMessage -> showPlainMessage(error)
            is OrderMessage.PlainTextMessage -> showAttentionDialog(error)
            is OrderMessage.CountryMessage -> startGooglePay(error)
            is OrderMessage.FooterMessage -> showChooseDialog(error)
            is OrderMessage.SubtitleMessage -> showChooseAltDialog(error)
            is OrderMessage.ClearedMessage -> showOrderErrorPanel(error)
            is OrderMessage.IndexMessage -> focusRoutePoint(error)
            is OrderMessage.PositionMessage -> showMeetingPointError(error)
            is OrderMessage.HeaderMessage -> showTextDialog(error)
            is OrderMessage.EmptyMessage -> showDebtDialog(error)
            is OrderMessage.CaptionMessage -> showInfoMessage(error)
            is OrderMessage.HintTextMessage -> showCommentDialog(error)
            is OrderMessage.OptionListMessage -> showExtraOptionsDialog(error)
            is OrderMessage.TextOnlyMessage -> showServerMessage(error)
            is OrderMessage.HintMessage -> showWarningMessage(error)
            is OrderMessage.LoadingMessage -> showCreationOrderDialog(error)
            is OrderMessage.IndexedTextMessage -> showSpecifyPanel(error)
            else -> Unit
        }
    }

    private fun setupObservers() {
        // Called once directly so the toolbar or background starts with the correct alpha before
        // any scrolling happens.
        scrollListener.onScrollChanged()
        // The transition starts before the row changes its layout, so height changes in the
        // departure and destination rows animate across the whole body.
        binding.mainContent.rpvFrom.setPreLayoutChangesListener {
            beginTransition(binding.mainContent.clContent)
        }
        binding.mainContent.rpvTo.setPreLayoutChangesListener {
            beginTransition(binding.mainContent.clContent)
        }
        // Only indexes 0 and 1 show a spinner, on the departure or destination row; null clears
        // both.
        orderServiceViewModel.loadingPointIndex.distinctUntilChanged().observe(viewLifecycleOwner) { index ->
            updateRoutePointsHighlight(index)
        }

        // Binds the departure and destination rows to the route view model. Address picks go
        // through routePointLauncher, and every callback here only reports to analytics.
        RoutePointsHelper.bindRoutePoints(
            requireActivity(),
            this,
            this,
            childFragmentManager,
            routePointLauncher,
            binding.mainContent.rpvFrom,
            binding.mainContent.rpvTo,
            routePointsViewModel,
            object : RoutePointsHelper.RoutePointCallbacks {
                override fun onPointDeleted(index: Int) {
                    analytics.trackPointDelete(index)
                }

                override fun onPointTypeSelected(index: Int) {
                    analytics.trackPointClick(index)
                }

                override fun onPointCleared() {
                    panelAnalytics.onCancelAddMark()
                }

                override fun onPointReset() {
                    analytics.trackRouteClear()
                }

                override fun onPointDialogDismissed() {
                    analytics.trackPanelUpdated()
                }

                override fun onPointMoved(index: Int) {
                    analytics.trackPointEdit(orderServiceViewModel.routeMeta.points, index)
                }

                override fun changePointComment(index: Int, comment: String) {
                    analytics.trackComment(comment)
                }

                override fun onPointFocused() {
                    analytics.trackRouteChange(
                        orderServiceViewModel.routeMeta.points,
                        orderServiceViewModel.routeMeta.serviceRoutePoints
                    )
                }

                override fun onPointEnabledChanged(enabled: Boolean) {
                    panelAnalytics.onAddAddress(enabled)
                }
            })

        // Sets up the list of additional stops and keeps its adapter for the routePointsLiveData
        // observer. Only two callbacks are overridden; the rest keep the interface's own bodies.
        routePointsAdapter = RoutePointsHelper.setupNonRoutePoints(
            requireActivity(),
            this,
            this,
            childFragmentManager,
            routePointLauncher,
            binding.mainContent.rvRoutePoints,
            routePointsViewModel,
            object : RoutePointsHelper.RoutePointCallbacks {
                override fun onPointMoved(index: Int) {
                    analytics.trackPointEdit(orderServiceViewModel.routeMeta.points, index)
                }

                override fun onPointEnabledChanged(enabled: Boolean) {
                    serviceAnalytics.onExtraPointsToggled()
                }
            })

        // A true value selects the borrowed-toolbar layout: the host toolbar is transparent, this
        // fragment's toolbar is invisible, the details button and divider show, the footer gets
        // bottom padding of toolbar_height, and bottom navigation is shown. A false value reverses
        // each of these.
        orderServiceViewModel.firstTariffRequiredLiveData.observe(viewLifecycleOwner) { required ->
            if (required) {
                (requireActivity() as? LanguageListener)?.let {
                    it.setToolbarVisible(true)
                    it.setToolbarBackgroundAlpha(0f)
                }
                binding.toolbar.root.invisible()
                binding.vToolbarBackground.invisible()
                binding.mainContent.vToolbarSpace.setVisible(false)
                binding.mainContent.vTopSpace.setVisible(true)
                binding.footerPanel.bDetails.visible()
                binding.footerPanel.vDivider.visible()
                binding.footerPanel.clFooter.setBottomPadding(
                    requireContext().resources.getDimension(R.dimen.toolbar_height).toInt()
                )
                (requireActivity() as? LanguageListener)?.setBottomNavigationVisible(true, false)
            } else {
                (requireActivity() as? LanguageListener)?.setToolbarVisible(false)
                binding.toolbar.root.visible()
                binding.mainContent.vTopSpace.setVisible(false)
                binding.mainContent.vToolbarSpace.setVisible(true)
                binding.footerPanel.bDetails.gone()
                binding.footerPanel.vDivider.gone()
                binding.footerPanel.clFooter.setBottomPadding(0)
                (requireActivity() as? LanguageListener)?.setBottomNavigationVisible(false, false)
            }
        }

        // The pair is (count, highlighted). A null value hides the panel with count 0.
        jointTripsViewModel.jointTrips.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            showJointTrips(value != null, value?.first ?: 0, value?.second.isTrue())
        }

        // Forwards every lifecycle event of the view to both view models, each with the current
        // context.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            tariffsViewModel.onLifecycleEvent(requireContext(), event)
            orderServiceViewModel.onLifecycleEvent(requireContext(), event)
        })

        // The content is padded by the footer height once the footer is measured
        binding.footerPanel.clFooter.doOnLayout {
            binding.mainContent.clContent.setBottomPadding(binding.footerPanel.clFooter.measuredHeight)
        }

        binding.toolbar.toolbar.setupBackButton(requireContext())
        binding.toolbar.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        orderServiceViewModel.routePointsLiveData.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            val adapter = routePointsAdapter
            // The layout transition runs only when the list turns empty or non-empty, or before the
            // adapter exists.
            if (adapter == null || (adapter.itemCount > 0) != value.first.isNotEmpty()) {
                beginTransition(binding.mainContent.clContent)
            }
            // Every change in the point list is reported to analytics with each point converted by
            // response(), even when no transition runs.
            analytics.trackRouteChange(value.first.map { it.response() }, null)
            routePointsAdapter?.setPoints(value.first)
        }

        // One listener serves both option lists, so changes in the main and additional options are
        // reported and applied the same way.
        val optionChangedListener = object : OptionsListView.OptionChangedListener {
            override fun onOptionChanged(option: Option) {
                serviceAnalytics.onOptionChanged(option)
                orderServiceViewModel.onOptionChanged(option)
            }
        }
        binding.mainContent.olvOptions.setOptionChangedListener(optionChangedListener)
        binding.mainContent.olvAdditionalOptions.setOptionChangedListener(optionChangedListener)

        binding.mainContent.orderDetails.etComment.apply {
            // Saves the comment only after the 1000 ms delay of DelayedTextChangeListener. onPause
            // saves the current text at once, in the layout that has its own toolbar.
            addTextChangedListener(DelayedTextChangeListener(1000L, null) { text ->
                launch {
                    orderServiceViewModel.saveComment(text)
                }
            })
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    eopAnalytics.onWish()
                }
            }
        }

        binding.mainContent.orderDetails.etPhone.apply {
            // The saved value is read from the field through getInterPhone, not taken from the
            // text the watcher received.
            addTextChangedListener(DelayedTextChangeListener(1000L, null) {
                launch {
                    orderServiceViewModel.savePhone(binding.mainContent.orderDetails.etPhone.getInterPhone())
                }
            })
            // Unlike the delayed save, this watcher reports every change to analytics right away.
            addTextChangedListener(object : AbsTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    super.onTextChanged(s, start, before, count)
                    eopAnalytics.onOtherPhone(s.toString())
                }
            })
        }

        binding.mainContent.orderDetails.bTestOrder.apply {
            // The test-order button appears only when test orders are enabled. It fills the
            // comment with a fixed marker text.
            setVisible(AppComponent.get().isTestOrderEnabled())
            setOnClickListener {
                binding.mainContent.orderDetails.etComment.setText(
                    "!mobiledev!! \u0422\u0435\u0441\u0442\u043e\u0432\u044b\u0439 \u0437\u0430\u043a\u0430\u0437!"
                )
            }
        }

        // The end icon opens a contact picker limited to phone numbers. If launching throws, for
        // example because no app can pick contacts, a generic error snackbar is shown instead. The
        // picked number comes back through contactPickerLauncher.
        binding.mainContent.orderDetails.tilPhone.apply {
            visible()
            setEndIconOnClickListener {
                try {
                    contactPickerLauncher?.launch(Intent(Intent.ACTION_PICK).apply {
                        type = "vnd.android.cursor.dir/phone_v2"
                    })
                } catch (e: Throwable) {
                    showMessage(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
                }
            }
        }

        // Throttled to one tap per second. The current (count, checked) pair is turned into an
        // intent aimed at JointTripActivity; with no pair, nothing opens.
        binding.footerPanel.jointTripsPanel.setButtonClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                jointTripsViewModel.jointTrips.value?.let { (count, checked) ->
                    startActivity(
                        jointTripsViewModel.getJointTripIntent(requireContext(), count, checked)
                            .setClass(requireContext(), JointTripActivity::class.java)
                    )
                }
            }
        })

        TextStyler.applyMediumFont(
            binding.mainContent.orderDetails.tilPhone,
            binding.mainContent.orderDetails.etPhone,
            binding.mainContent.orderDetails.tvPhoneTitle,
            binding.mainContent.orderDetails.etComment,
            binding.mainContent.orderDetails.tvCommentTitle
        )

        // Throttled to one tap per second, and the view model decides what to show.
        binding.footerPanel.bDetails.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                launch {
                    orderServiceViewModel.showExtraOptions()
                }
            }
        })

        binding.footerPanel.bDetailsShimmer.applyShimmer(requireContext())
        binding.footerPanel.bPaymentShimmer.applyShimmer(requireContext())

        // The view model builds the payment method list, which is shown under the
        // "payment_methods" tag. The selection listener receives this fragment.
        binding.footerPanel.bPayment.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                launch {
                    orderServiceViewModel.openPaymentMethods(PaymentMethodSelectionListener(this@OrderServiceFragment))
                        .show(childFragmentManager, "payment_methods")
                }
            }
        })

        binding.footerPanel.bTime.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                // The time wheel sets the order's pickup time; the order flow then redraws the button.
                orderServiceViewModel.createTimePicker(object : TimeWheelDialog.TimeSelectionListener {
                    override fun onTimeSelected(orderNow: Calendar, advanceOrder: Date?) {
                        launch {
                            orderServiceViewModel.setPickupTime(orderNow, advanceOrder)
                        }
                    }

                    // Cancelling leaves the pickup time as it was.
                    override fun onCancelled() = Unit
                }).show(childFragmentManager, "time_picker")
            }
        })

        // A pool size of zero for view type 0 means those views are never reused from the recycled
        // pool, so they are created fresh.
        binding.footerPanel.rvCategories.recycledViewPool.setMaxRecycledViews(0, 0)
        setupTariffsList(binding.footerPanel.rvCategories)
        binding.footerPanel.rvCategories.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.footerPanel.rvCategories.addItemDecoration(
            PaddingItemDecoration(1, requireContext().dpToPx(16), requireContext().dpToPx(16))
        )

        // Placeholder items are added into the shimmer container, which is then laid out
        // horizontally like the real list.
        binding.footerPanel.tariffsShimmer.root.addItems(3, 5, binding.footerPanel.tariffsShimmer.shimmerItemsContainer)
        binding.footerPanel.tariffsShimmer.shimmerItemsContainer.orientation = LinearLayout.HORIZONTAL

        // Starts with the UNKNOWN button text and a hidden price until the flow and calculation
        // LiveData deliver real values.
        updateCreateOrderFlow(AgreementFlow.UNKNOWN)
        binding.footerPanel.bCreateOrder.setPriceVisible(false)
        binding.footerPanel.bCreateOrder.callbacks = object : PriceTextAccentButton.Callbacks {
            // Checks run in order: a call-only service calls the operator, a denied order opens
            // the denied panel, and otherwise the agreement flow decides. UNKNOWN ignores the tap,
            // so the button does nothing until a flow arrives. AGREEMENT_PANEL creates the order
            // only after the agreement dialog's callback runs.
            override fun onButtonClick() {
                analytics.trackOrderButtonClick()
                if (AppHelper.isCallOnlyService(remoteConfigManager)) {
                    orderServiceViewModel.callOperator()
                } else if (orderServiceViewModel.createOrderDenied.value.isTrue()) {
                    analytics.trackCallOperator()
                    showDeniedCreateOrderPanel()
                } else {
                    when (createOrderFlowViewModel.createOrderFlow.value) {
                        AgreementFlow.UNKNOWN -> Unit
                        AgreementFlow.AGREEMENT_PANEL -> RentCarAgreementDialog.show(childFragmentManager) {
                            createOrderOrGoToLogin()
                        }
                        else -> createOrderOrGoToLogin()
                    }
                }
            }

            // Details open only when a calculation exists, the button is not loading, and the
            // details are non-empty. The dialog's button uses the current flow's text, with NORMAL
            // when no flow is set yet, and its action goes through the same login check as the
            // main button.
            override fun onPriceClick() {
                analytics.trackPriceDetailsClick(
                    requireContext(),
                    binding.footerPanel.bCreateOrder.priceTitleText?.toString() ?: "",
                    binding.footerPanel.bCreateOrder.isDetailsVisible()
                )
                val calculation = orderServiceViewModel.calculation.value
                if (calculation != null) {
                    val details = calculation.takeIf {
                        !binding.footerPanel.bCreateOrder.isLoading() && !it.getPriceDetails().isNullOrEmpty()
                    }
                    if (details != null) {
                        val flow = createOrderFlowViewModel.createOrderFlow.value ?: AgreementFlow.NORMAL
                        PriceDetailsDialog.newInstance(
                            { createOrderOrGoToLogin() },
                            details.toResponse(),
                            getFlowButtonText(flow, requireContext(), remoteConfigManager)
                        ).showDialog(childFragmentManager, "price_details")
                    }
                }
            }
        }

        // With the movement method cleared, taps reach the view's own click listener below. That
        // listener asks the view model for the agreement, whose URL comes back through
        // agreementUrl and is opened.
        TextStyler.applyLinks(binding.footerPanel.tvRentCarAgreement)
        binding.footerPanel.tvRentCarAgreement.movementMethod = null
        binding.footerPanel.tvRentCarAgreement.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                rentCarAgreementViewModel.openAgreement()
            }
        })

        rentCarAgreementViewModel.agreementUrl.observe(viewLifecycleOwner) { url ->
            openUrl(url, requireContext())
        }
        createOrderFlowViewModel.createOrderFlow.observe(viewLifecycleOwner) { flow ->
            updateCreateOrderFlow(flow)
        }
        orderServiceViewModel.meetPointPanelIndex.observe(viewLifecycleOwner) { position ->
            showRoutePointCommentPanel(position)
        }
        tariffsViewModel.refreshing.distinctUntilChanged().observe(viewLifecycleOwner) { loading ->
            setDetailsLoading(loading)
        }
        orderServiceViewModel.detailsCount.distinctUntilChanged().observe(viewLifecycleOwner) { count ->
            setTariffCountText(count)
        }
        tariffsViewModel.loading.distinctUntilChanged().observe(viewLifecycleOwner) { loading ->
            setTariffsVisible(loading)
        }
        // Each new tariff dataset, like each fast-tariff dataset below, also triggers a price
        // recalculation.
        tariffsViewModel.dataset.distinctUntilChanged().observe(viewLifecycleOwner) { categories ->
            updateTariffs(categories)
            orderServiceViewModel.recalculate(requireContext())
        }
        tariffsViewModel.tariffsData.distinctUntilChanged().observe(viewLifecycleOwner) { tariffs ->
            updateFastTariffs(tariffs)
            orderServiceViewModel.recalculate(requireContext())
        }
        // When the order is denied, analytics records that the operator option was shown and the
        // price is hidden. In both states the button text is rewritten, with NORMAL used when no
        // flow is set yet.
        orderServiceViewModel.createOrderDenied.distinctUntilChanged().observe(viewLifecycleOwner) { denied ->
            if (denied) {
                analytics.trackCallOperatorShown()
                binding.footerPanel.bCreateOrder.setPriceVisible(false)
            }
            val title = if (denied) {
                getString(R.string.call_to_operator)
            } else {
                val flow = createOrderFlowViewModel.createOrderFlow.value ?: AgreementFlow.NORMAL
                getFlowButtonText(flow, requireContext(), remoteConfigManager)
            }
            binding.footerPanel.bCreateOrder.setButtonText(1, title)
        }
        // The panel opens for a non-null denied point only while order creation is denied.
        orderServiceViewModel.deniedRoutePoint.distinctUntilChanged().observe(viewLifecycleOwner) { point ->
            if (point != null && orderServiceViewModel.createOrderDenied.value.isTrue()) {
                showDeniedCreateOrderPanel()
            }
        }
        orderServiceViewModel.firstLoading.distinctUntilChanged().observe(viewLifecycleOwner) { loading ->
            setContentLoading(loading)
        }
        // The title is cleared in the borrowed-toolbar layout. The layout is checked only when a
        // title arrives, so a later layout change does not update it.
        orderServiceViewModel.title.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            binding.toolbar.toolbar.title =
                if (orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) "" else value
        }
        orderServiceViewModel.options.distinctUntilChanged().observe(viewLifecycleOwner) { options ->
            updateOptionsFooter(options)
        }
        orderServiceViewModel.additionalOptions.distinctUntilChanged().observe(viewLifecycleOwner) { options ->
            updateExtraOptions(options)
        }
        orderServiceViewModel.paymentLoading.distinctUntilChanged().observe(viewLifecycleOwner) { loading ->
            setPaymentLoading(loading)
        }
        orderServiceViewModel.paymentMethodLiveData.distinctUntilChanged().observe(viewLifecycleOwner) { method ->
            updatePaymentMethod(method)
        }
        orderServiceViewModel.orderTime.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            updateTimeButton(value.first, value.second)
        }
        orderServiceViewModel.priceLoading.distinctUntilChanged().observe(viewLifecycleOwner) { loading ->
            setPriceButtonLoading(loading)
        }
        // Not passed through distinctUntilChanged, so every emission is tracked and redrawn, even
        // an equal one.
        orderServiceViewModel.calculation.observe(viewLifecycleOwner) { calculation ->
            analytics.trackPriceChanged(calculation?.toResponse())
            showCalculation(calculation)
        }
        // Because of distinctUntilChanged, an error equal to the previous one is not shown again;
        // it shows again only after a different value comes between them.
        orderServiceViewModel.orderError.distinctUntilChanged().observe(viewLifecycleOwner) { error ->
            onOrderError(error)
        }
        orderServiceViewModel.orderCreated.distinctUntilChanged().observe(viewLifecycleOwner) { result ->
            onOrderCreated(result)
        }
        // When confirmation is required, the confirm screen opens; otherwise the CPF screen opens,
        // with a flag saying whether it is required. Both return through cpfLauncher, which
        // retries createOrder on RESULT_OK.
        orderServiceViewModel.identityRequired.observe(viewLifecycleOwner) { requirements ->
            (if (requirements?.confirmationRequired.isTrue()) {
                ConfirmIdentityActivity.createIntent(requireContext(), requirements)
            } else {
                CPFActivity.createIntent(requireContext(), requirements?.isRequired.isTrue())
            })?.let { cpfLauncher?.launch(it) }
        }
        orderServiceViewModel.identityConfirmRequired.observe(viewLifecycleOwner) {
            identityLauncher?.launch(
                IdentityActivity.createIntent(requireContext(), IdentityFlow.Step.Order)
            )
        }
        // Accepting the price goes through createOrderOrGoToLogin. The dialog reuses the
        // "price_details" tag of PriceDetailsDialog.
        orderServiceViewModel.priceConfirmationRequired.observe(viewLifecycleOwner) {
            PriceConfirmationDialog.newInstance({ createOrderOrGoToLogin() }, null)
                .showDialog(childFragmentManager, "price_details")
        }
    }

    /**
     * Does nothing at all, not even analytics, unless the borrowed-toolbar layout is active. The
     * footer transition animates the panel appearing or disappearing.
     */
    private fun showJointTrips(visible: Boolean, count: Int, highlighted: Boolean) {
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            return
        }
        if (visible) {
            analytics.trackJointTrips(count)
        }
        beginTransition(binding.footerPanel.clFooter)
        binding.footerPanel.jointTripsPanel.setVisible(visible)
        binding.footerPanel.jointTripsPanel.update(count, highlighted)
    }

    private fun updateRoutePointsHighlight(index: Int?) {
        binding.mainContent.rpvFrom.setLoading(index != null && index == 0)
        binding.mainContent.rpvTo.setLoading(index != null && index == 1)
    }

    private fun updateTariffs(categories: OrderTariffsDataset?) {
        val adapter = tariffsListAdapter
        // The slide-in runs only on the first fill: the adapter is still empty and the loading
        // flag is still true.
        if (adapter != null && adapter.itemCount == 0 && tariffsViewModel.loading.value.isTrue()) {
            animateTariffsAppearance()
        }
        tariffsListAdapter?.setItems(categories?.getCategories()?.toMutableList() ?: ArrayList())
        tariffsListAdapter?.setSelected(categories?.getSelectedCategory(), categories?.getSelectedTariffsIds() ?: ArrayList())
        // The scroll waits 500 ms, giving the list time to lay out its new items before it moves
        // to the selected one.
        binding.footerPanel.rvCategories.postDelayed({ scrollTariffsToSelected() }, 500L)
    }

    /**
     * Skips the scroll when the screen is inactive, the list is hidden, or nothing is selected (a
     * negative position).
     */
    private fun scrollTariffsToSelected() {
        if (isActive()) {
            if (binding.footerPanel.rvCategories.isDisplayed()) {
                tariffsListAdapter?.selectedPosition()?.takeIf { it >= 0 }?.let {
                    binding.footerPanel.rvCategories.smoothScrollToPosition(it)
                }
            }
        }
    }

    private fun updateFastTariffs(tariffs: OrderPriravikTariffsDataset?) {
        val adapter = tariffsAdapter
        if (adapter != null && adapter.itemCount == 0 && tariffsViewModel.loading.value.isTrue()) {
            animateTariffsAppearance()
        }
        tariffsAdapter?.setItems(tariffs?.getTariffs()?.toMutableList() ?: ArrayList(), true)
        tariffsAdapter?.setSelected(tariffs?.getSelectedTariff(), tariffs?.getSelectedCarrier())
        binding.footerPanel.rvCategories.postDelayed({ scrollFastTariffs() }, 500L)
    }

    /**
     * The list fades in while sliding 64 dp from the right over 400 ms. Cancelling first keeps a
     * running animation from overriding the starting values.
     */
    private fun animateTariffsAppearance() {
        binding.footerPanel.rvCategories.animate().cancel()
        binding.footerPanel.rvCategories.alpha = 0f
        binding.footerPanel.rvCategories.translationX = requireContext().dpToPx(64).toFloat()
        binding.footerPanel.rvCategories.animate().alpha(1f).translationX(0f).setDuration(400L).start()
    }

    private fun scrollFastTariffs() {
        if (isActive()) {
            if (binding.footerPanel.rvCategories.isDisplayed()) {
                tariffsAdapter?.selectedPosition()?.takeIf { it >= 0 }?.let {
                    binding.footerPanel.rvCategories.smoothScrollToPosition(it)
                }
            }
        }
    }

    /**
     * Snackbars are anchored to the create button and lifted by its measured height while it is
     * displayed, so they appear above the footer. If SnackbarFactory returns null, the base class
     * shows the message instead.
     */
    override fun showSnackbar(message: String?, duration: Int): Snackbar? {
        val snackbar = SnackbarFactory.make(binding.footerPanel.bCreateOrder, message, duration)
        if (snackbar != null) {
            if (binding.footerPanel.bCreateOrder.isDisplayed()) {
                snackbar.view.translationY = -1f * binding.footerPanel.bCreateOrder.measuredHeight
            } else {
                snackbar.view.translationY = 0f
            }
        } else {
            return super.showSnackbar(message, duration)
        }
        return snackbar
    }

    /**
     * Always returns true, so the back press is consumed in both layouts. In the layout with its
     * own toolbar, closing is postponed to the next ON_STOP through doOnLifecycleEvent.
     */
    override fun onBackPressed(): Boolean {
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            doOnLifecycleEvent(Lifecycle.Event.ON_STOP, true) {
                orderServiceViewModel.close()
            }
        }
        return true
    }

    /**
     * Deep-link actions use the default predicate and no delay; processDeepLink waits for the
     * screen itself.
     */
    override fun onAction(action: String, uri: Uri?) {
        processDeepLink(action, uri)
    }

    override fun onAuth() {
        super.onAuth()
        launch {
            orderServiceViewModel.refresh(requireContext())
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 991 is the request code passed to AutoResolveHelper in startGooglePay. Any result other
        // than RESULT_OK, or one without data, reaches the view model as null payment data.
        if (requestCode == 991) {
            launch {
                val paymentData = if (resultCode == Activity.RESULT_OK) {
                    data?.let { PaymentData.getFromIntent(it) }
                } else {
                    null
                }
                orderServiceViewModel.onGooglePayResult(requireContext(), paymentData)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only RESULT_OK results are applied, and they wait in runWhenStarted. Any other result is
        // reported as no address selected.
        routePointLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (result.resultCode == Activity.RESULT_OK) {
                    runWhenStarted { onRoutePointResult(result) }
                }
            } else {
                serviceAnalytics.onAddressNotSelected()
            }
        }
        // Only RESULT_OK is handled, and it waits in runWhenStarted before the view model reads
        // the result.
        paymentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                runWhenStarted {
                    launch {
                        orderServiceViewModel.onPaymentMethodResult(result)
                    }
                }
            }
        }
        // Any other result, such as backing out of login, leaves the order uncreated without a
        // message.
        loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                launch {
                    orderServiceViewModel.createOrder(requireContext())
                }
            }
        }
        // The picked number is written into etPhone, and that setText notifies the watchers that
        // save the phone.
        contactPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                if (intent != null) {
                    val phone = AppHelper.getPhoneNumber(requireContext(), intent)
                    binding.mainContent.orderDetails.etPhone.setText(phone)
                }
            }
        }
        // A successful result reloads the order data; anything else is ignored.
        refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                launch {
                    orderServiceViewModel.refresh(requireContext())
                }
            }
        }
        // A result other than RESULT_OK shows the "message" extra, which may be null. RESULT_OK
        // retries order creation.
        cpfLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                showMessage(result.data?.getStringExtra("message"), Snackbar.LENGTH_LONG)
            } else {
                launch {
                    orderServiceViewModel.createOrder(requireContext())
                }
            }
        }
        // Confirmed and Skipped both continue to order creation. Cancelled is silent. Any other
        // code shows the returned "message" extra, or a generic error when there is none.
        identityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val code = result.resultCode
            if (code == IdentityActivity.Result.Confirmed.code || code == IdentityActivity.Result.Skipped.code) {
                launch {
                    orderServiceViewModel.createOrder(requireContext())
                }
            } else if (code != IdentityActivity.Result.Cancelled.code) {
                showMessage(
                    result.data?.getStringExtra("message") ?: getString(R.string.ProgramErrorMsg),
                    Snackbar.LENGTH_LONG
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = OrderServiceBinding.inflate(inflater, container, false)
        // Observers are attached before either view model's init, so they are in place when those
        // calls start producing state.
        setupObservers()
        tariffsViewModel.init(requireContext(), this)
        orderServiceViewModel.init(requireContext(), this)
        // The layout with its own toolbar starts in the loading state and gives the window a solid
        // status bar. Dark status-bar icons are requested only in the light theme and when neither
        // MiUiHelper check matches.
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            setContentLoading(true)
            val window = requireActivity().window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (!ThemeProvider.getInstance().isDarkTheme() && !MiUiHelper.isEmUi() && !MiUiHelper.isMiUi()) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.BackgroundColor)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reverses the window changes from onCreateView: the translucent flag returns, and the xor
        // flips the light-status-bar bit back. Bottom navigation is shown again.
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            val window = requireActivity().window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (!ThemeProvider.getInstance().isDarkTheme() && !MiUiHelper.isEmUi() && !MiUiHelper.isMiUi()) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            (requireActivity() as? LanguageListener)?.setBottomNavigationVisible(true, false)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the registrations in onAttach. The fields keep their old objects, so later
        // ?.launch calls are not guarded by null.
        routePointLauncher?.unregister()
        paymentLauncher?.unregister()
        loginLauncher?.unregister()
        contactPickerLauncher?.unregister()
        refreshLauncher?.unregister()
        cpfLauncher?.unregister()
        identityLauncher?.unregister()
    }

    override fun onPause() {
        super.onPause()
        // Removed here and added back in onResume, so scroll work runs only while the screen is
        // resumed.
        binding.mainContent.scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            // Saves the current comment and phone at once instead of waiting for the one-second
            // delayed watchers.
            launch {
                orderServiceViewModel.saveComment(binding.mainContent.orderDetails.etComment.text?.toString())
                orderServiceViewModel.savePhone(binding.mainContent.orderDetails.etPhone.getInterPhone())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        binding.mainContent.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        // Every resume, including the first, reloads the order data.
        launch {
            orderServiceViewModel.refresh(requireContext())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object
}
