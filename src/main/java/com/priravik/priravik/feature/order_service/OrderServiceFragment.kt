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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import ab.GooglePayHelper
import shimmer.setupShimmer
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
import com.priravik.priravik.feature.main.FlagHolderHost
import com.priravik.priravik.feature.options.OptionsListView
import com.priravik.priravik.feature.order.CreateOrderFlowViewModel
import com.priravik.priravik.feature.order.OrderJointTripsViewModel
import com.priravik.priravik.feature.order.OrderTariffsViewModel
import com.priravik.priravik.feature.order.rent_car_agreement.RentCarAgreementViewModel
import com.priravik.priravik.feature.payments.account.PaymentAccountActivity
import com.priravik.priravik.feature.route.OrderRoutePointsViewModel
import com.priravik.priravik.feature.route.RoutePointsHelper
import com.priravik.priravik.feature.tariffs.TariffsListAdapter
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
import ec.RoutePointsAdapter
import app.dialog.ExtraOptionsDialog
import app.dialog.InputDialog
import app.dialog.OptionsDialog
import ui.DebounceClickListener
import ui.SeekHost
import i9.DebugConfig
import ib.TariffsAdapter
import ui.controls.DebounceTextWatcher
import kc.AppHelper
import utils.SnackbarFactory
import utils.ThemeProvider
import kc.dpToPx
import kotlinx.coroutines.launch
import app.binding.OrderServiceBinding
import agreement.CreateOrderFlow
import agreement.OrderCreatedListener
import agreement.createOrderButtonTitle
import agreement.openUrl
import agreement.rentCarAgreementText
import pricepanel.PriceDetailsDialog
import app.model.CalculateDataset
import app.model.FastTariffs
import app.model.IdentityData
import app.model.OrderCreateResult
import app.model.OrderMessage
import app.model.OrderTariffsDataset
import app.model.TariffCategories
import app.model.getPaymentIconId
import app.model.getPaymentTitle
import app.ui.TextStyler
import sa.AgreementPanel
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

class OrderServiceFragment : OrderServiceFragmentBase(), FlagHolder {

    private var routePointLauncher: ActivityResultLauncher<Intent>? = null
    private var paymentLauncher: ActivityResultLauncher<Intent>? = null
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    private var contactPickerLauncher: ActivityResultLauncher<Intent>? = null
    private var refreshLauncher: ActivityResultLauncher<Intent>? = null
    private var cpfLauncher: ActivityResultLauncher<Intent>? = null
    private var identityLauncher: ActivityResultLauncher<Intent>? = null

    private var routePointsAdapter: RoutePointsAdapter? = null

    private var tariffsAdapter: TariffsAdapter? = null
    private var tariffsListAdapter: TariffsListAdapter? = null

    lateinit var analytics: OrderFlowListener
    lateinit var panelAnalytics: OrderPanelCallbacks
    lateinit var serviceAnalytics: ServiceAnalytics
    lateinit var eopAnalytics: WishScreenListener

    private lateinit var binding: OrderServiceBinding

    private val routePointsViewModel by viewModels<OrderRoutePointsViewModel>()
    private val jointTripsViewModel by viewModels<OrderJointTripsViewModel>()
    private val tariffsViewModel by viewModels<OrderTariffsViewModel>()
    private val rentCarAgreementViewModel by viewModels<RentCarAgreementViewModel>()
    private val createOrderFlowViewModel by viewModels<CreateOrderFlowViewModel>()
    private val orderServiceViewModel by viewModels<OrderServiceViewModel>()

    /**
     * Alpha grows linearly over the first toolbar height of scrolling and is capped at 1. With a
     * toolbar height of 168 px, scrollY 84 gives 0.5 and scrollY 300 gives 1.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val toolbarHeight = requireContext().resources.getDimension(R.dimen.toolbar_height)
        val alpha = if (binding.mainContent.scrollView.scrollY < toolbarHeight) {
            binding.mainContent.scrollView.scrollY / toolbarHeight
        } else {
            1f
        }
        // In first-tariff mode the host activity's toolbar fades. Otherwise the fragment's own
        // toolbar background fades, and it is hidden while scrollY is 0.
        if (orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            (requireActivity() as? SeekHost)?.let {
                it.setToolbarTransparent(true)
                it.setToolbarAlpha(alpha)
            }
        } else {
            setFooterAlpha(binding.mainContent.scrollView.scrollY != 0, alpha)
        }
    }

    /**
     * A failed transition is ignored, and the layout change still applies without animation.
     */
    private fun beginTransition(group: ViewGroup?) {
        runCatching {
            group?.let {
                TransitionManager.beginDelayedTransition(it, k1.c_2().apply { setDuration(150L) })
            }
        }
    }

    /**
     * Unauthorised users are sent to login. loginLauncher creates the order on RESULT_OK, so
     * creation resumes after login without another tap.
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
     * This controls vToolbarBackground: it is shown with the given alpha when visible is true and
     * removed from layout otherwise.
     */
    private fun setFooterAlpha(visible: Boolean, alpha: Float) {
        if (visible) {
            binding.vToolbarBackground.alpha = alpha
            binding.vToolbarBackground.visible()
        } else {
            binding.vToolbarBackground.gone()
        }
    }

    private fun onRoutePointResult(result: ActivityResult) {
        val address = result.data?.getParcelableExtra<RoutePointResponse>("address")
        val servicePoint = result.data?.getParcelableExtra<ServiceRoutePoint>("service_point")
        // -1 marks a result without a point index.
        val index = result.data?.getIntExtra("point", -1) ?: -1
        // A regular address needs both a valid index and an address. A service point is applied
        // even when the index is -1 or the address is null.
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

    private fun showCalculation(calculation: CalculateDataset?) {
        // The price stays hidden while order creation is denied or the calculation is unavailable.
        // The denied observer also hides it directly.
        val denied = orderServiceViewModel.createOrderDenied.value.isTrue()
        if (!denied && calculation?.available.isTrue()) {
            binding.footerPanel.bCreateOrder.setPriceVisible(true)
            if (calculation != null) {
                binding.footerPanel.bCreateOrder.setPriceTitleText(
                    calculation.priceTitle?.invoke(requireContext()) ?: getString(R.string.mdash)
                )
                binding.footerPanel.bCreateOrder.setPriceSubtitleText(calculation.priceSubtitle)
                // The details affordance is shown only for a non-empty priceDetails list.
                binding.footerPanel.bCreateOrder.setDetailsVisible(!calculation.priceDetails.isNullOrEmpty())
            } else {
                binding.footerPanel.bCreateOrder.setPriceTitleText(getString(R.string.mdash))
                binding.footerPanel.bCreateOrder.setPriceSubtitleText(null)
            }
            return
        }
        binding.footerPanel.bCreateOrder.setPriceVisible(false)
    }

    private fun showPlainMessage(error: OrderMessage.Text) {
        showMessage(error.message(requireContext())?.toString(), Snackbar.LENGTH_LONG)
    }

    private fun showDebtDialog(error: OrderMessage.Debt) {
        // Dialogs are skipped while the activity is finishing, and all of them share the
        // "fragment_dialog" tag.
        if (activity?.takeIf { !it.isFinishing } != null) {
            OptionsDialog.newInstance(
                object : OptionsDialog.Callbacks {
                    override fun onPositiveClick(id: Int) {
                        val context = requireContext()
                        runCatching {
                            // These URIs use the "addbankcard" and "payment" actions handled in
                            // processDeepLink. runCatching swallows the error when nothing handles
                            // them.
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
            ).showDialog(childFragmentManager, "fragment_dialog")
        }
    }

    private fun showWarningMessage(error: OrderMessage.Warning) {
        showMessage(error.message(requireContext())?.toString(), Snackbar.LENGTH_LONG)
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
        // A branch that is not ready yet calls this method again with its own readiness check and
        // a 1000 ms delay. That call then fails the outer check and is posted through the scroll
        // view. A ready branch acts at once. "time" has no retry and is dropped if the button is
        // hidden.
        if (isActive() && predicate()) {
            when (action) {
                "account", "addbankcard" -> {
                    val shimmer = binding.footerPanel.bPaymentShimmer
                    // The shimmer counts as finished when it is hidden or its alpha is 0, which is
                    // what setPaymentLoading(false) sets. The account screen opens only after a
                    // payment method is known.
                    if (orderServiceViewModel.paymentMethodLiveData.value != null &&
                        (!shimmer.isDisplayed() || shimmer.alpha == 0f)
                    ) {
                        val intent = PaymentAccountActivity.createIntent(requireContext(), true)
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
                    // This waits until the tariff shimmer is hidden (setTariffsVisible(false)) and
                    // the screen is in first-tariff mode. In the other mode the link keeps
                    // retrying and never selects a category.
                    if (!binding.footerPanel.tariffsShimmer.root.isDisplayed() &&
                        orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()
                    ) {
                        hideKeyboard(binding.footerPanel.clFooter)
                        launch {
                            // If the comment has not been saved yet, it is cleared with
                            // saveComment(null) before the category from the link is selected.
                            if (!orderServiceViewModel.isCommentSaved()) {
                                orderServiceViewModel.saveComment(null)
                            }
                            val category = tariffsViewModel.getCategoryFromUri(uri)
                            if (category != null) {
                                tariffsListAdapter?.getListener()?.onCategorySelected(category)
                            }
                        }
                        // This return skips the retry below once the category has been handled.
                        return
                    }
                    processDeepLink(action, uri, {
                        !binding.footerPanel.tariffsShimmer.root.isDisplayed() &&
                            orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()
                    }, 1000L)
                }
                "payment" -> {
                    // A missing or non-numeric "id" gives null. Only then is the payment button
                    // clicked. A numeric id does nothing in this branch.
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
                        binding.footerPanel.bPayment.callOnClick()
                    }
                }
                "time" -> {
                    if (binding.footerPanel.bTime.isDisplayed()) {
                        binding.footerPanel.bTime.callOnClick()
                    }
                }
                else -> {
                    // Every action not listed above only refreshes the order data.
                    launch {
                        orderServiceViewModel.refresh(requireContext())
                    }
                }
            }
        } else {
            // Retries run on the main thread through the scroll view's handler. The retried call
            // keeps the predicate of the branch that asked for it.
            binding.mainContent.scrollView.postDelayed({
                processDeepLink(action, uri, predicate)
            }, delay)
        }
    }

    private fun showInfoMessage(error: OrderMessage.Info) {
        showMessage(error.message(requireContext())?.toString(), Snackbar.LENGTH_LONG)
    }

    private fun showCreationOrderDialog(error: OrderMessage.CreationConfirm) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            OptionsDialog.newInstance(
                object : OptionsDialog.Callbacks {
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
            ).showDialog(childFragmentManager, "fragment_dialog")
        }
    }

    private fun showAttentionDialog(error: OrderMessage.Attention) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            OptionsDialog.newInstance(
                object : OptionsDialog.Callbacks {
                    override fun onPositiveClick(id: Int) {
                        launch {
                            orderServiceViewModel.createOrder(requireContext(), false, true)
                        }
                    }
                },
                null,
                null,
                getString(R.string.Attention),
                error.message,
                getString(R.string.next),
                getString(R.string.Close),
                null,
                true,
                0
            ).showDialog(childFragmentManager, "fragment_dialog")
        }
    }

    private fun setupTariffsList(view: RecyclerView) {
        if (AppHelper.useNewTariffs()) {
            val adapter = tariffsAdapter ?: TariffsAdapter(object : TariffsAdapter.Listener {
                override fun onTariffSelected(tariff: Tariff?) {
                    launch {
                        orderServiceViewModel.selectTariff(tariff)
                    }
                }
            }).also { tariffsAdapter = it }
            view.adapter = adapter
        } else {
            val adapter = tariffsListAdapter ?: TariffsListAdapter(object : TariffsListAdapter.Listener {
                override fun onCategorySelected(category: TariffCategory?) {
                    launch {
                        orderServiceViewModel.selectCategory(category)
                    }
                }
            }).also { tariffsListAdapter = it }
            view.adapter = adapter
        }
    }

    private fun showChooseDialog(error: OrderMessage.ChooseSource) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            OptionsDialog.newInstance(
                object : OptionsDialog.Callbacks {
                    override fun onPositiveClick(id: Int) {
                        // Index 0 is the source point, matching rpvFrom in
                        // updateRoutePointsHighlight.
                        routePointsAdapter?.focusPoint(0)
                    }
                },
                null,
                null,
                null,
                error.message(requireContext()),
                getString(R.string.Choose),
                getString(R.string.Cancel),
                null,
                true,
                0
            ).showDialog(childFragmentManager, "fragment_dialog")
        }
    }

    private fun showDeniedCreateOrderPanel() {
        launch {
            // The tag check is made before the panel is built, so a second request does not stack
            // another denied panel.
            if (childFragmentManager.findFragmentByTag("denied_create_order") != null) {
                return@launch
            }
            val panel = orderServiceViewModel.createDeniedOrderPanel { orderServiceViewModel.callOperator() }
            panel.showDialog(childFragmentManager, "denied_create_order")
        }
    }

    private fun showChooseAltDialog(error: OrderMessage.ChooseDestination) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            OptionsDialog.newInstance(
                object : OptionsDialog.Callbacks {
                    override fun onPositiveClick(id: Int) {
                        // Index 1 is the destination point, matching rpvTo.
                        routePointsAdapter?.focusPoint(1)
                    }
                },
                null,
                null,
                null,
                error.message(requireContext()),
                getString(R.string.Choose),
                getString(R.string.Cancel),
                null,
                true,
                0
            ).showDialog(childFragmentManager, "fragment_dialog")
        }
    }

    private fun updateOptionsFooter(options: OrderTariffsDataset) {
        binding.mainContent.olvOptions.setOptions(options.options?.toMutableList(), options.config, false)
    }

    private fun showTextDialog(error: OrderMessage.Notice) {
        showMessage(error.message(requireContext())?.toString(), Snackbar.LENGTH_LONG)
    }

    private fun showRoutePointCommentPanel(index: Int) {
        launch {
            val panel = orderServiceViewModel.createMeetPointsPanel(
                index,
                getString(R.string.meet_point_hint)
            ) { orderServiceViewModel.onMeetPointSelected(it) }
            // The panel is added from a coroutine and may arrive after state is saved.
            // commitAllowingStateLoss avoids the exception and accepts that the panel is not
            // restored.
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(panel, "meet_points")
            transaction.commitAllowingStateLoss()
        }
    }

    private fun startGooglePay(error: OrderMessage.GooglePay) {
        // Only the "GooglePay" payment type starts the wallet flow. Other GooglePay messages are
        // ignored here.
        if (error.paymentType == "GooglePay") {
            AutoResolveHelper.resolveTask(
                GooglePayHelper.loadPaymentData(
                    requireContext(),
                    error.country?.currency,
                    error.country?.code
                ),
                requireActivity(),
                991
            )
        }
    }

    private fun updateExtraOptions(options: OrderTariffsDataset) {
        binding.mainContent.olvAdditionalOptions.setOptions(options.options?.toMutableList(), options.config, false)
        options.additional?.let { additional ->
            with(binding.mainContent.orderDetails) {
                tilComment.setVisible(additional.showComment)
                etComment.setText(additional.comment)
                // After setText the cursor is moved to the end, and the phone field below gets the
                // same treatment.
                etComment.setSelection(etComment.text?.length ?: 0)
                llPhone.setVisible(additional.showPhone)
                additional.phoneCountry?.let { etPhone.setCountry(it) }
                // A stored phone is shown with a leading "+", for example "15551234567" becomes
                // "+15551234567". A blank value gives an empty field.
                etPhone.setText(if (additional.phone.isNullOrBlank()) "" else "+" + additional.phone)
                etPhone.setSelection(etPhone.text?.length ?: 0)
            }
        }
    }

    private fun showOrderErrorPanel(error: OrderMessage.Delivery) {
        launch {
            val panel = routePointsViewModel.resolvePointPlace(null)
            if (panel != null) {
                val transaction = childFragmentManager.beginTransaction()
                // Nothing is shown when the view model returns no delivery panel.
                transaction.add(panel, "delivery")
                transaction.commitAllowingStateLoss()
            }
        }
    }

    private fun setPriceButtonLoading(loading: Boolean) {
        binding.footerPanel.bCreateOrder.setLoading(loading)
        if (loading) {
            binding.footerPanel.bCreateOrder.setPriceVisible(true)
        }
    }

    private fun focusRoutePoint(error: OrderMessage.RoutePointError) {
        error.pointIndex?.let {
            routePointsAdapter?.focusPoint(it)
        }
    }

    private fun setContentLoading(loading: Boolean) {
        val content = binding.mainContent.clContent
        if (loading) {
            for (i in 0 until content.childCount) {
                content.getChildAt(i)?.alpha = 0f
                // Each child starts hidden and shifted left by (i + 1) * 32 dp. Child 0 starts at
                // -32 dp and child 2 at -96 dp, so later children travel farther.
                content.getChildAt(i)?.translationX = requireContext().dpToPx((i + 1) * 32) * -1f
            }
            binding.loadingOverlay.visible()
            binding.vToolbarBackground.alpha = 1f
            binding.footerPanel.clFooter.alpha = 0f
            // The footer is pushed down by its own height. Before the first layout measuredHeight
            // is 0, so 160 dp is used instead.
            binding.footerPanel.clFooter.translationY =
                (binding.footerPanel.clFooter.measuredHeight.takeIf { it > 0 }
                    ?: requireContext().dpToPx(160)).toFloat()
        } else {
            for (i in 0 until content.childCount) {
                content.getChildAt(i)?.animate()?.cancel()
                // Children fade back in over 500 ms, each starting i * 50 ms later. Child 3 starts
                // at 150 ms. Running animations are cancelled first, so a quick reload restarts
                // cleanly.
                content.getChildAt(i)?.animate()
                    ?.setInterpolator(t0.c_2())
                    ?.alpha(1f)
                    ?.translationX(0f)
                    ?.setDuration(500L)
                    ?.setStartDelay(i * 50L)
                    ?.start()
            }
            binding.loadingOverlay.invisible()
            binding.footerPanel.clFooter.animate().cancel()
            binding.footerPanel.clFooter.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(350L)
                .setInterpolator(t0.c_2())
                .start()
        }
    }

    private fun showCommentDialog(error: OrderMessage.CommentRequired) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            InputDialog.newInstance(
                title = error.message?.toString(),
                hint = getString(R.string.additional_information),
                validators = listOf("notEmpty"),
                showKeyboard = true,
                buttonText = getString(R.string.Ok),
                callbacks = object : InputDialog.Callbacks {
                    override fun onValueEntered(value: String) {
                        launch {
                            orderServiceViewModel.saveComment(value)
                            orderServiceViewModel.createOrder(requireContext())
                        }
                    }
                }
            ).showDialog(childFragmentManager, "fragment_dialog")
        }
    }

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

    private fun showMeetingPointError(error: OrderMessage.MeetPointRequired) {
        val index = error.pointIndex
        // Meet points can be picked only for the first point. Any other or missing index just
        // shows the message.
        if (index == null || index != 0) {
            showMessage(getString(R.string.meeting_point_empty), Snackbar.LENGTH_LONG)
        } else if (!routePointsAdapter?.showMeetPoints(0).isTrue()) {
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

    private fun showServerMessage(error: OrderMessage.ServerMessage) {
        showMessage(error.message?.toString(), Snackbar.LENGTH_LONG)
    }

    private fun setTariffsVisible(shimmerVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the row's space, so the footer height does not jump
        // between the shimmer and the list.
        binding.footerPanel.tariffsShimmer.root.setVisible(shimmerVisible, hiddenVisibility = View.INVISIBLE)
        binding.footerPanel.rvCategories.setVisible(!shimmerVisible, hiddenVisibility = View.INVISIBLE)
    }

    private fun showSpecifyPanel(error: OrderMessage.MeetPointSpecify) {
        val index = error.pointIndex
        if (index == null || index != 0) {
            showMessage(getString(R.string.meeting_point_empty), Snackbar.LENGTH_LONG)
        } else {
            showMessageWithAction(error.message?.toString(), getString(R.string.specify), {
                // The snackbar action may fire after the view is gone, so it checks isActive
                // first.
                if (isActive()) {
                    if (!routePointsAdapter?.showMeetPoints(0).isTrue()) {
                        showMessage(getString(R.string.meeting_point_empty), Snackbar.LENGTH_LONG)
                    }
                }
            }, Snackbar.LENGTH_LONG)
        }
    }

    private fun updateCreateOrderFlow(flow: CreateOrderFlow?) {
        if (orderServiceViewModel.createOrderDenied.value.isTrue()) {
            binding.footerPanel.bCreateOrder.setButtonText(1, getString(R.string.call_to_operator))
        } else {
            binding.footerPanel.bCreateOrder.setButtonText(
                1,
                createOrderButtonTitle(flow, requireContext(), getServiceType())
            )
        }
        binding.footerPanel.tvRentCarAgreement.visibility =
            if (flow == CreateOrderFlow.AGREEMENT_ON_MAIN) View.VISIBLE else View.GONE
        binding.footerPanel.tvRentCarAgreement.text = rentCarAgreementText(getServiceType())
    }

    private fun showExtraOptionsDialog(error: OrderMessage.ExtraOptions) {
        if (activity?.takeIf { !it.isFinishing } != null) {
            if (!error.options.isNullOrEmpty()) {
                ExtraOptionsDialog.newInstance(
                    object : ExtraOptionsDialog.Callbacks {
                        override fun onPositiveClick(dialog: ExtraOptionsDialog, id: Int) {
                            launch {
                                orderServiceViewModel.applyExtraOptions(dialog.getOptions())
                                dialog.dismiss()
                            }
                        }

                        override fun onNeutralClick(dialog: ExtraOptionsDialog, id: Int) {
                            launch {
                                orderServiceViewModel.skipExtraOptions()
                                dialog.dismiss()
                            }
                        }

                        override fun onNegativeClick(dialog: ExtraOptionsDialog, id: Int) {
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
     * A null result is treated like any other non-success. Cancelled also logs -1 before creation
     * is reported finished.
     */
    private fun onOrderCreated(result: OrderCreateResult?) {
        if (result is OrderCreateResult.Success) {
            analytics.trackOrderPanel(null, orderServiceViewModel.routeMeta.orderInfo, null)
        } else {
            if (result == OrderCreateResult.Cancelled) {
                analytics.trackPanelReset(-1)
            }
            analytics.trackPanelUpdated()
        }
        (activity as? OrderCreatedListener)?.onOrderCreated(result)
    }

    private fun updatePaymentMethod(method: PaymentMethod?) {
        binding.footerPanel.bPayment.setIconResource(method.getPaymentIconId())
        binding.footerPanel.bPayment.text = method.getPaymentTitle(requireContext())
    }

    private fun onOrderError(error: OrderMessage?) {
        analytics.trackPanelEvent(error)
        when (error) {
            is OrderMessage.Text -> showPlainMessage(error)
            is OrderMessage.Attention -> showAttentionDialog(error)
            is OrderMessage.GooglePay -> startGooglePay(error)
            is OrderMessage.ChooseSource -> showChooseDialog(error)
            is OrderMessage.ChooseDestination -> showChooseAltDialog(error)
            is OrderMessage.Delivery -> showOrderErrorPanel(error)
            is OrderMessage.RoutePointError -> focusRoutePoint(error)
            is OrderMessage.MeetPointRequired -> showMeetingPointError(error)
            is OrderMessage.Notice -> showTextDialog(error)
            is OrderMessage.Debt -> showDebtDialog(error)
            is OrderMessage.Info -> showInfoMessage(error)
            is OrderMessage.CommentRequired -> showCommentDialog(error)
            is OrderMessage.ExtraOptions -> showExtraOptionsDialog(error)
            is OrderMessage.ServerMessage -> showServerMessage(error)
            is OrderMessage.Warning -> showWarningMessage(error)
            is OrderMessage.CreationConfirm -> showCreationOrderDialog(error)
            is OrderMessage.MeetPointSpecify -> showSpecifyPanel(error)
            else -> Unit
        }
    }

    private fun setupObservers() {
        // This is called once by hand so the toolbar alpha matches the starting scroll position
        // before any scroll event.
        scrollListener.onScrollChanged()
        // These pre-layout callbacks start a transition so row size changes animate.
        binding.mainContent.rpvFrom.setPreLayoutChangesListener {
            beginTransition(binding.mainContent.clContent)
        }
        binding.mainContent.rpvTo.setPreLayoutChangesListener {
            beginTransition(binding.mainContent.clContent)
        }
        orderServiceViewModel.loadingPointIndex.distinctUntilChanged().observe(viewLifecycleOwner) { index ->
            updateRoutePointsHighlight(index)
        }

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
                    panelAnalytics.onPointCleared()
                }

                override fun onPointReset() {
                    analytics.trackRouteClear()
                }

                override fun onPointDialogDismissed() {
                    analytics.trackPanelUpdated()
                }

                override fun onPointMoved(index: Int) {
                    analytics.trackPointEdit(orderServiceViewModel.routeMeta.points.map { it.toResponse() }, index)
                }

                override fun changePointComment(index: Int, comment: String) {
                    analytics.trackComment(comment)
                }

                override fun onPointFocused() {
                    analytics.trackRouteChange(
                        orderServiceViewModel.routeMeta.points.map { it.toResponse() },
                        orderServiceViewModel.routeMeta.serviceRoutePoints
                    )
                }

                override fun onPointEnabledChanged(enabled: Boolean) {
                    panelAnalytics.onPointEnabledChanged(enabled)
                }
            })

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
                    analytics.trackPointEdit(orderServiceViewModel.routeMeta.points.map { it.toResponse() }, index)
                }

                override fun onPointEnabledChanged(enabled: Boolean) {
                    serviceAnalytics.onExtraPointsToggled()
                }
            })

        // In first-tariff mode the fragment's toolbar is hidden and the host toolbar is used. The
        // footer is then padded by the toolbar height and navigation is shown.
        orderServiceViewModel.firstTariffRequiredLiveData.observe(viewLifecycleOwner) { required ->
            if (required) {
                (requireActivity() as? SeekHost)?.let {
                    it.setToolbarTransparent(true)
                    it.setToolbarAlpha(0f)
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
                (requireActivity() as? FlagHolderHost)?.setNavigationVisible(true, false)
            } else {
                (requireActivity() as? SeekHost)?.setToolbarTransparent(false)
                binding.toolbar.root.visible()
                binding.mainContent.vTopSpace.setVisible(false)
                binding.mainContent.vToolbarSpace.setVisible(true)
                binding.footerPanel.bDetails.gone()
                binding.footerPanel.vDivider.gone()
                binding.footerPanel.clFooter.setBottomPadding(0)
                (requireActivity() as? FlagHolderHost)?.setNavigationVisible(false, false)
            }
        }

        jointTripsViewModel.jointTrips.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            showJointTrips(value != null, value?.first ?: 0, value?.second.isTrue())
        }

        // Each lifecycle event goes to the tariffs view model before the order view model.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            tariffsViewModel.onLifecycleEvent(requireContext(), event)
            orderServiceViewModel.onLifecycleEvent(requireContext(), event)
        })

        // The content is padded by the footer height once the footer is measured
        binding.footerPanel.clFooter.doOnLayout {
            // doOnLayout fires only once. Later changes to the footer height do not update this
            // padding.
            binding.mainContent.clContent.setBottomPadding(binding.footerPanel.clFooter.measuredHeight)
        }

        binding.toolbar.toolbar.setupBackButton(requireContext())
        binding.toolbar.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        orderServiceViewModel.routePointsLiveData.distinctUntilChanged().observe(viewLifecycleOwner) { value ->
            val adapter = routePointsAdapter
            // The layout transition runs only when the expanded state changes, or before the
            // adapter exists.
            if (adapter == null || adapter.isExpanded() != value.first.any { it.isExpanded() }) {
                beginTransition(binding.mainContent.clContent)
            }
            analytics.trackRouteChange(value.first.map { it.point.toResponse() }, null)
            routePointsAdapter?.submit(value.first, value.second)
        }

        val optionChangedListener = object : OptionsListView.OnOptionChangedListener {
            override fun onOptionChanged(option: Option) {
                serviceAnalytics.onOptionChanged(option)
                orderServiceViewModel.onOptionChanged(option)
            }
        }
        binding.mainContent.olvOptions.setOptionChangedListener(optionChangedListener)
        binding.mainContent.olvAdditionalOptions.setOptionChangedListener(optionChangedListener)

        binding.mainContent.orderDetails.etComment.apply {
            // The comment is saved from the text watcher, and onPause saves it once more.
            addTextChangedListener(DebounceTextWatcher(1000L, null) { text ->
                launch {
                    orderServiceViewModel.saveComment(text)
                }
            })
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    eopAnalytics.onCommentFocused()
                }
            }
        }

        binding.mainContent.orderDetails.etPhone.apply {
            addTextChangedListener(DebounceTextWatcher(1000L, null) {
                launch {
                    // The phone is saved in the international form from getInterPhone, not the raw
                    // field text.
                    orderServiceViewModel.savePhone(binding.mainContent.orderDetails.etPhone.getInterPhone())
                }
            })
            addTextChangedListener(object : AbsTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    super.onTextChanged(s, start, before, count)
                    eopAnalytics.onPhoneChanged(s.toString())
                }
            })
        }

        binding.mainContent.orderDetails.bTestOrder.apply {
            // The test-order button appears only when DebugConfig reports enabled. It fills the
            // comment with a fixed marker text.
            setVisible(DebugConfig.get().isEnabled())
            setOnClickListener {
                binding.mainContent.orderDetails.etComment.setText(
                    "!mobiledev!! \u0422\u0435\u0441\u0442\u043e\u0432\u044b\u0439 \u0437\u0430\u043a\u0430\u0437!"
                )
            }
        }

        binding.mainContent.orderDetails.tilPhone.apply {
            visible()
            setEndIconOnClickListener {
                try {
                    // Any failure to start the contact picker, including no app to handle it,
                    // shows the generic error.
                    contactPickerLauncher?.launch(Intent(Intent.ACTION_PICK).apply {
                        type = "vnd.android.cursor.dir/phone_v2"
                    })
                } catch (e: Throwable) {
                    showMessage(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
                }
            }
        }

        binding.footerPanel.jointTripsPanel.setButtonClickListener(object : DebounceClickListener(1000L) {
            override fun onDebouncedClick(view: View?) {
                launch {
                    jointTripsViewModel.onJointTripsClick()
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

        binding.footerPanel.bDetails.setOnClickListener(object : DebounceClickListener(1000L) {
            override fun onDebouncedClick(view: View?) {
                launch {
                    orderServiceViewModel.showExtraOptions()
                }
            }
        })

        binding.footerPanel.bDetailsShimmer.setupShimmer(requireContext())
        binding.footerPanel.bPaymentShimmer.setupShimmer(requireContext())

        binding.footerPanel.bPayment.setOnClickListener(object : DebounceClickListener(1000L) {
            override fun onDebouncedClick(view: View?) {
                launch {
                    paymentLauncher?.launch(orderServiceViewModel.getPaymentMethodsIntent(requireContext()))
                }
            }
        })

        binding.footerPanel.bTime.setOnClickListener(object : DebounceClickListener(1000L) {
            override fun onDebouncedClick(view: View?) {
                launch {
                    refreshLauncher?.launch(orderServiceViewModel.getTimePickerIntent(requireContext()))
                }
            }
        })

        // No view holders of type 0 are kept in the pool, so recycled tariff cells are never
        // reused and are always created fresh.
        binding.footerPanel.rvCategories.recycledViewPool.setMaxRecycledViews(0, 0)
        setupTariffsList(binding.footerPanel.rvCategories)
        binding.footerPanel.rvCategories.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.footerPanel.rvCategories.addItemDecoration(
            PaddingItemDecoration(1, requireContext().dpToPx(16), requireContext().dpToPx(16))
        )

        binding.footerPanel.tariffsShimmer.root.inflateItems(3, 5, binding.footerPanel.tariffsShimmer.llContainer)
        binding.footerPanel.tariffsShimmer.llContainer.orientation = LinearLayout.HORIZONTAL

        // The button starts in the UNKNOWN flow with the price hidden, until createOrderFlow emits
        // its first value.
        updateCreateOrderFlow(CreateOrderFlow.UNKNOWN)
        binding.footerPanel.bCreateOrder.setPriceVisible(false)
        binding.footerPanel.bCreateOrder.setCallbacks(object : PriceTextAccentButton.Callbacks {
            // Precedence is call-only service, then denied creation, then the create-order flow.
            // While the flow is UNKNOWN, clicks do nothing. AGREEMENT_PANEL creates the order only
            // from the panel's callback.
            override fun onButtonClick() {
                analytics.trackOrderButtonClick()
                if (AppHelper.isCallOnlyService(getServiceType())) {
                    orderServiceViewModel.callOperator()
                } else if (orderServiceViewModel.createOrderDenied.value.isTrue()) {
                    analytics.trackCallOperator()
                    showDeniedCreateOrderPanel()
                } else {
                    when (createOrderFlowViewModel.createOrderFlow.value) {
                        CreateOrderFlow.UNKNOWN -> Unit
                        CreateOrderFlow.AGREEMENT_PANEL -> AgreementPanel.show(childFragmentManager) {
                            createOrderOrGoToLogin()
                        }
                        else -> createOrderOrGoToLogin()
                    }
                }
            }

            override fun onPriceClick() {
                analytics.trackPriceDetailsClick(
                    requireContext(),
                    binding.footerPanel.bCreateOrder.priceTitleText?.toString() ?: "",
                    binding.footerPanel.bCreateOrder.isDetailsVisible()
                )
                val calculation = orderServiceViewModel.calculation.value
                if (calculation != null) {
                    // The price details dialog opens only when the price is not loading and the
                    // details list is not empty. A missing flow falls back to NORMAL for the
                    // button title.
                    val details = calculation.takeIf {
                        !binding.footerPanel.bCreateOrder.isLoading() && !it.priceDetails.isNullOrEmpty()
                    }
                    if (details != null) {
                        val flow = createOrderFlowViewModel.createOrderFlow.value ?: CreateOrderFlow.NORMAL
                        PriceDetailsDialog.newInstance(
                            { createOrderOrGoToLogin() },
                            details.response,
                            createOrderButtonTitle(flow, requireContext(), getServiceType())
                        ).showDialog(childFragmentManager, "price_details")
                    }
                }
            }
        })

        TextStyler.applyLinks(binding.footerPanel.tvRentCarAgreement)
        // With no movement method, link spans stop taking taps, so a tap anywhere on the text goes
        // to the click listener below.
        binding.footerPanel.tvRentCarAgreement.movementMethod = null
        binding.footerPanel.tvRentCarAgreement.setOnClickListener(object : DebounceClickListener(1000L) {
            override fun onDebouncedClick(view: View?) {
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
        tariffsViewModel.dataset.distinctUntilChanged().observe(viewLifecycleOwner) { categories ->
            updateTariffs(categories)
            // Any change to the categories triggers a new price calculation.
            orderServiceViewModel.recalculate(requireContext())
        }
        tariffsViewModel.tariffsData.distinctUntilChanged().observe(viewLifecycleOwner) { tariffs ->
            updateFastTariffs(tariffs)
            orderServiceViewModel.recalculate(requireContext())
        }
        // A denied order hides the price and switches the button to calling the operator.
        // Otherwise the title follows the flow, with NORMAL when the flow is unknown.
        orderServiceViewModel.createOrderDenied.distinctUntilChanged().observe(viewLifecycleOwner) { denied ->
            if (denied) {
                analytics.trackCallOperatorShown()
                binding.footerPanel.bCreateOrder.setPriceVisible(false)
            }
            val title = if (denied) {
                getString(R.string.call_to_operator)
            } else {
                val flow = createOrderFlowViewModel.createOrderFlow.value ?: CreateOrderFlow.NORMAL
                createOrderButtonTitle(flow, requireContext(), getServiceType())
            }
            binding.footerPanel.bCreateOrder.setButtonText(1, title)
        }
        // A denied point opens the panel only while creation is denied.
        orderServiceViewModel.deniedRoutePoint.distinctUntilChanged().observe(viewLifecycleOwner) { point ->
            if (point != null && orderServiceViewModel.createOrderDenied.value.isTrue()) {
                showDeniedCreateOrderPanel()
            }
        }
        orderServiceViewModel.firstLoading.distinctUntilChanged().observe(viewLifecycleOwner) { loading ->
            setContentLoading(loading)
        }
        // The title stays empty in first-tariff mode because the fragment's toolbar is hidden
        // there.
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
        // There is no distinctUntilChanged here, so every emission, even an equal one, redraws the
        // price and reports analytics.
        orderServiceViewModel.calculation.observe(viewLifecycleOwner) { calculation ->
            analytics.trackPriceChanged(orderServiceViewModel.routeMeta.priceInfo)
            showCalculation(calculation)
        }
        // distinctUntilChanged drops an error equal to the previous one, so a repeated identical
        // message is not shown twice in a row.
        orderServiceViewModel.orderError.distinctUntilChanged().observe(viewLifecycleOwner) { error ->
            onOrderError(error)
        }
        orderServiceViewModel.orderCreated.distinctUntilChanged().observe(viewLifecycleOwner) { result ->
            onOrderCreated(result)
        }
        // Both identity screens return through cpfLauncher. needConfirmation picks the
        // confirmation screen. Otherwise the CPF screen gets the isRequired flag, which is false
        // when the requirements are null.
        orderServiceViewModel.identityRequired.observe(viewLifecycleOwner) { requirements ->
            cpfLauncher?.launch(
                if (requirements?.needConfirmation.isTrue()) {
                    ConfirmIdentityActivity.createIntent(requireContext(), requirements)
                } else {
                    CPFActivity.createIntent(requireContext(), requirements?.isRequired.isTrue())
                }
            )
        }
        orderServiceViewModel.identityConfirmRequired.observe(viewLifecycleOwner) {
            identityLauncher?.launch(
                IdentityActivity.createIntent(requireContext(), IdentityData.Source.Kind.ORDER)
            )
        }
        orderServiceViewModel.priceConfirmationRequired.observe(viewLifecycleOwner) {
            // Confirming the price resumes creation through the same login check as the button.
            PriceConfirmationDialog.newInstance({ createOrderOrGoToLogin() }, null)
                .showDialog(childFragmentManager, "price_details")
        }
    }

    /**
     * Joint trips are shown only in first-tariff mode. Otherwise the call is ignored.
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
        binding.footerPanel.jointTripsPanel.bind(count, highlighted)
    }

    private fun updateRoutePointsHighlight(index: Int?) {
        // Index 0 is the "from" row and 1 the "to" row. null or any other index clears both.
        binding.mainContent.rpvFrom.setLoading(index != null && index == 0)
        binding.mainContent.rpvTo.setLoading(index != null && index == 1)
    }

    private fun updateTariffs(categories: TariffCategories?) {
        val adapter = tariffsListAdapter
        // The appearance animation runs only for the first fill, when the adapter was empty and
        // tariffs were still loading.
        if (adapter != null && adapter.itemCount == 0 && tariffsViewModel.loading.value.isTrue()) {
            animateTariffsAppearance()
        }
        tariffsListAdapter?.setItems(categories?.categories?.toMutableList() ?: ArrayList())
        tariffsListAdapter?.setSelection(categories?.selected, categories?.highlighted ?: ArrayList())
        // Scrolling waits 500 ms so the new items are laid out. The delayed call checks isActive
        // itself.
        binding.footerPanel.rvCategories.postDelayed({ scrollTariffsToSelected() }, 500L)
    }

    private fun scrollTariffsToSelected() {
        if (isActive()) {
            if (binding.footerPanel.rvCategories.isDisplayed()) {
                // A negative position means nothing is selected, and no scroll happens.
                tariffsListAdapter?.getSelectedPosition()?.takeIf { it >= 0 }?.let {
                    binding.footerPanel.rvCategories.B1(it)
                }
            }
        }
    }

    private fun updateFastTariffs(tariffs: FastTariffs?) {
        val adapter = tariffsAdapter
        if (adapter != null && adapter.itemCount == 0 && tariffsViewModel.loading.value.isTrue()) {
            animateTariffsAppearance()
        }
        // Null tariffs clear the list instead of keeping old items.
        tariffsAdapter?.setItems(tariffs?.tariffs?.toMutableList() ?: ArrayList(), true)
        tariffsAdapter?.setSelection(tariffs?.selected, tariffs?.selectedIds)
        binding.footerPanel.rvCategories.postDelayed({ scrollFastTariffs() }, 500L)
    }

    private fun animateTariffsAppearance() {
        binding.footerPanel.rvCategories.animate().cancel()
        binding.footerPanel.rvCategories.alpha = 0f
        binding.footerPanel.rvCategories.translationX = requireContext().dpToPx(64).toFloat()
        binding.footerPanel.rvCategories.animate().alpha(1f).translationX(0f).setDuration(400L).start()
    }

    private fun scrollFastTariffs() {
        if (isActive()) {
            if (binding.footerPanel.rvCategories.isDisplayed()) {
                tariffsAdapter?.getSelectedPosition()?.takeIf { it >= 0 }?.let {
                    binding.footerPanel.rvCategories.B1(it)
                }
            }
        }
    }

    override fun showSnackbar(message: String?, duration: Int): Snackbar? {
        val snackbar = SnackbarFactory.make(binding.footerPanel.bCreateOrder, message, duration)
        if (snackbar != null) {
            if (binding.footerPanel.bCreateOrder.isDisplayed()) {
                // The snackbar is lifted by the create-order button's height so it does not cover
                // the button.
                snackbar.view.translationY = -1f * binding.footerPanel.bCreateOrder.measuredHeight
            } else {
                snackbar.view.translationY = 0f
            }
        } else {
            // If SnackbarFactory returns null, the base class shows the message instead.
            return super.showSnackbar(message, duration)
        }
        return snackbar
    }

    /**
     * The fragment always consumes back. Outside first-tariff mode it only arms a close that runs
     * on the next ON_STOP event.
     */
    override fun onBackPressed(): Boolean {
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            doOnLifecycleEvent(Lifecycle.Event.ON_STOP, true) {
                orderServiceViewModel.close()
            }
        }
        return true
    }

    override fun handleDeepLink(action: String, uri: Uri?) {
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
        // 991 is the request code passed to AutoResolveHelper in startGooglePay. A result other
        // than RESULT_OK, or a missing intent, reaches the view model as null payment data.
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
        // Only RESULT_OK results are applied, and they wait in runWhenReady. Any other result is
        // reported as no address selected.
        routePointLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (result.resultCode == Activity.RESULT_OK) {
                    runWhenReady { onRoutePointResult(result) }
                }
            } else {
                serviceAnalytics.onAddressNotSelected()
            }
        }
        paymentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                runWhenReady {
                    launch {
                        orderServiceViewModel.onPaymentMethodResult(result)
                    }
                }
            }
        }
        loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                launch {
                    orderServiceViewModel.createOrder(requireContext())
                }
            }
        }
        contactPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                if (intent != null) {
                    // The picked contact's number replaces the field text, which the phone text
                    // watchers then pick up.
                    val phone = AppHelper.getPhoneNumber(requireContext(), intent)
                    binding.mainContent.orderDetails.etPhone.setText(phone)
                }
            }
        }
        refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                launch {
                    orderServiceViewModel.refresh(requireContext())
                }
            }
        }
        cpfLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                showMessage(result.data?.getStringExtra("message"), Snackbar.LENGTH_LONG)
            } else {
                launch {
                    orderServiceViewModel.createOrder(requireContext())
                }
            }
        }
        // Confirmed and Skipped both continue order creation. Cancelled is silent. Any other code
        // shows the returned "message" extra, or the generic error when there is none.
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

    /**
     * Observers are attached before the view models are initialised, so values set during init
     * reach the views. Window changes apply only outside first-tariff mode.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = OrderServiceBinding.inflate(inflater, container, false)
        setupObservers()
        tariffsViewModel.init(requireContext(), this)
        orderServiceViewModel.init(requireContext(), this)
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            setContentLoading(true)
            val window = requireActivity().window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The light status bar flag is set only on a light theme and not on EMUI or MIUI
            // devices.
            if (!ThemeProvider.getInstance().isDarkTheme() && !MiUiHelper.isEmUi() && !MiUiHelper.isMiUi()) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.BackgroundColor)
        }
        return binding.root
    }

    /**
     * This undoes the window changes from onCreateView under the same conditions. The xor clears
     * the light status bar bit set there, and bottom navigation is shown again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            val window = requireActivity().window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (!ThemeProvider.getInstance().isDarkTheme() && !MiUiHelper.isEmUi() && !MiUiHelper.isMiUi()) {
                // The same theme and device check as in onCreateView keeps the toggle paired with
                // the bit set there.
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            (requireActivity() as? FlagHolderHost)?.setNavigationVisible(true, false)
        }
    }

    /**
     * These are the launchers registered in onAttach, which runs before the fragment is created,
     * as the Activity Result API requires.
     */
    override fun onDetach() {
        super.onDetach()
        routePointLauncher?.unregister()
        paymentLauncher?.unregister()
        loginLauncher?.unregister()
        contactPickerLauncher?.unregister()
        refreshLauncher?.unregister()
        cpfLauncher?.unregister()
        identityLauncher?.unregister()
    }

    /**
     * The scroll listener is registered only between onResume and onPause. Outside first-tariff
     * mode, the comment and phone are saved once more here, so the latest edits are stored even if
     * the text watchers have not saved them yet.
     */
    override fun onPause() {
        super.onPause()
        binding.mainContent.scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        if (!orderServiceViewModel.firstTariffRequiredLiveData.value.isTrue()) {
            launch {
                orderServiceViewModel.saveComment(binding.mainContent.orderDetails.etComment.text?.toString())
                orderServiceViewModel.savePhone(binding.mainContent.orderDetails.etPhone.getInterPhone())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Order data is refreshed on every resume, for example after returning from another
        // screen.
        binding.mainContent.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        launch {
            orderServiceViewModel.refresh(requireContext())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object
}
