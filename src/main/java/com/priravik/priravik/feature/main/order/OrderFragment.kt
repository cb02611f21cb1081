/*
 * Drives the order form: a reorderable route list, a time picker, tariff and payment selectors, a
 * price panel and extra options, with the order state held by OrderPresenter. Taps on the panels
 * start activities or dialogs under fixed request codes or dialog types. onActivityResult and the
 * dialog callbacks pass the results to the presenter, which redraws the screen through the
 * OrderView display methods. Placing an order goes through the order button: createOrder runs at
 * once for an authorized account, or after a login returns under request code 7. Confirmation
 * dialogs the presenter asks for through showDialog can also end in another createOrder.
 * onStart/onStop and onResume/onPause pair up registrations, and onResume redraws and recalculates
 * from the presenter's current order.
 */
package com.priravik.priravik.feature.main.order

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.h6ah4i.android.widget.advrecyclerview.b.d
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.orderacar.R as AppR
import com.priravik.priravik.R
import com.priravik.priravik.core.Analytics
import com.priravik.priravik.di.components.PresenterComponent
import com.priravik.priravik.di.modules.OrderModule
import com.priravik.priravik.feature.analytics.OrderFragmentAnalytics
import com.priravik.priravik.feature.main.FragmentCallbacks
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.other.meetpoint.MeetPointsPanel
import com.priravik.priravik.feature.payments.PaymentsActivity
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceOption
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffInfo
import com.priravik.priravik.ui.adapters.RouteAdapter
import com.priravik.priravik.ui.interfaces.DebouncedClickListener
import com.priravik.priravik.ui.interfaces.PictureLoaded
import com.priravik.priravik.utils.AuthNavigator
import com.priravik.priravik.utils.DateUtils
import com.priravik.priravik.utils.ViewThemeUtils
import app.extensions.ViewUtils
import com.priravik.priravik.ui.activities.AddressSearchActivity
import com.priravik.priravik.ui.activities.LoginActivity
import com.priravik.priravik.ui.activities.TariffsActivity
import com.priravik.priravik.ui.fragments.AlertDialogFragment
import com.priravik.priravik.ui.fragments.BaseFragment
import com.priravik.priravik.ui.fragments.EditTextDialogFragment
import com.priravik.priravik.ui.fragments.ExtraOptionsPanel
import com.priravik.priravik.ui.fragments.ServicesDialogFragment
import com.priravik.priravik.ui.fragments.TimePicker
import com.priravik.priravik.ui.widgets.CustomProgressBar
import com.priravik.priravik.ui.widgets.DialogInfo
import com.priravik.priravik.ui.widgets.XDialogFragment
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Implements the callback interfaces of the route adapter, the extra options panel, the time
 * picker, the dialogs and the meet point panel, so each of them reports back into this fragment.
 * The fragment then forwards most results to orderPresenter.
 */
class OrderFragment : BaseFragment(),
    OrderView,
    FragmentCallbacks,
    RouteAdapter.Callbacks,
    ExtraOptionsPanel.Callbacks,
    TimePicker.TimePickerCallbacks,
    EditTextDialogFragment.Callbacks,
    ServicesDialogFragment.ServicesCallbacks,
    AlertDialogFragment.Callbacks,
    MeetPointsPanel.Callback,
    PictureLoaded {

    /**
     * Assigned by presenterComponent.inject in injectDependencies. Being lateinit, any read before
     * that assignment throws, so every listener and lifecycle method here depends on injection
     * having run first.
     */
    protected lateinit var orderPresenter: OrderPresenter
    /**
     * Injected together with orderPresenter. Nearly every user action is reported here before it
     * is forwarded to the presenter.
     */
    protected lateinit var orderFragmentAnalytics: OrderFragmentAnalytics

    /**
     * True only between onStart and onStop; isActive reports it.
     */
    private var active = false
    /**
     * The root inflated in onCreateView. The non-null assertions on it in initViews and
     * onGetContactClicked require onCreateView to have returned a view, and deep-link retries are
     * posted on it.
     */
    private var contentView: View? = null
    /**
     * Created in initViews and filled by showRoute. Calls on it use ?. so they do nothing before
     * initViews.
     */
    private var routeAdapter: RouteAdapter? = null
    /**
     * Built in initViews on contentView. It stays null if initViews has not run, and then its
     * calls here are skipped.
     */
    private var extraOptionsPanel: ExtraOptionsPanel? = null

    /**
     * Subcomponent built in injectDependencies from the base component, with an OrderModule that
     * gets this fragment. It stays null when the base component is null.
     */
    private var presenterComponent: PresenterComponent? = null

    /**
     * Opens the time picker for the presenter's selected date.
     */
    private inner class TimeClick : DebouncedClickListener(1000L) {
        override fun onDebouncedClick(v: View) {
            orderFragmentAnalytics.onTimeClick()
            // The picker is shown only while the host activity exists and is not finishing.
            // fragmentManager!! still throws if the fragment is detached.
            if (this@OrderFragment.activity != null && !this@OrderFragment.activity!!.isFinishing) {
                val timePicker = TimePicker.newInstance(orderPresenter.selectedDate, true)
                // The target fragment lets the picker's results come back to this fragment's
                // TimePickerCallbacks methods, selectDate and selectDateCancelled.
                timePicker.setTargetFragment(this@OrderFragment, 0)
                timePicker.show(this@OrderFragment.fragmentManager!!, "fragment_dialog")
            }
        }
    }

    /**
     * Opens TariffsActivity under request code 2, whose result is read in branch 2 of
     * onActivityResult.
     */
    private inner class TariffClick : DebouncedClickListener(1000L) {
        override fun onDebouncedClick(v: View) {
            val tariff = orderPresenter.order.tariffs
            // With no tariffs on the order the tap is ignored entirely, and no analytics event is
            // sent.
            if (tariff.isNullOrEmpty()) return

            orderFragmentAnalytics.onTariffClick(tariff.first().id.toString())

            val intent = Intent(context!!, TariffsActivity::class.java)
            val order = orderPresenter.order
            intent.putExtra("order", order)

            // The activity gets the whole order, the selected tariff ids and the carrier id, which
            // is -1 when the order has no carrier.
            intent.putIntegerArrayListExtra("tariffs_selected", order.selectedTariffIds)

            val carrier = order.carrier
            intent.putExtra("carrier", carrier?.id ?: -1)
            this@OrderFragment.startActivityForResult(intent, 2)
        }
    }

    /**
     * Opens PaymentsActivity with the current payment method, under request code 4, whose result
     * is handled in branch 4 of onActivityResult.
     */
    private inner class PaymentMethodClick : DebouncedClickListener(1000L) {
        override fun onDebouncedClick(v: View) {
            orderFragmentAnalytics.onPaymentClick()

            val intent = Intent(this@OrderFragment.context, PaymentsActivity::class.java)
            intent.putExtra("method", orderPresenter.order.paymentMethod)
            startActivityForResult(intent, 4)
        }
    }



    /**
     * Called from onViewCreated before setViewListeners. It builds the draggable route list and
     * the extra options panel, and styles the panels.
     */
    override fun initViews() {
        super.initViews()

        val scrollView = requireView().findViewById<ScrollView>(R.id.scroll)

        // FOCUS_BEFORE_DESCENDANTS lets the ScrollView take focus ahead of its children, so the
        // route and option fields do not grab focus on their own.
        scrollView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

        // Casting the host to MainActivityV2 throws if the fragment is placed in any other
        // activity. The same cast appears in scrollListener.
        val toolbar = activity as MainActivityV2
        toolbar.updateToolbar(true, false)

        // Starts with an empty route; showRoute later fills it from the order.
        routeAdapter = RouteAdapter(context, listOf(), this)
        val tasksView = requireView().findViewById<RecyclerView>(R.id.route)

        val tasksLm = object : LinearLayoutManager(context) {
            override fun b(): Boolean {
                return false
            }
        }

        tasksView.layoutManager = tasksLm
        tasksView.itemAnimator = d()

        // The RecyclerView gets the adapter wrapped by the drag-drop manager rather than
        // routeAdapter itself. Drags are therefore handled by the manager, and the reordered route
        // comes back through onItemDragged.
        val mRecyclerViewExpandableItemManager = RecyclerViewDragDropManager()
        mRecyclerViewExpandableItemManager.c(true)
        mRecyclerViewExpandableItemManager.d(false)

        val adapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(routeAdapter!!)
        tasksView.adapter = adapter

        mRecyclerViewExpandableItemManager.attachRecyclerView(view?.findViewById(R.id.route))

        // When a drag starts, the keyboard is hidden and focus is cleared, so no text field keeps
        // focus while rows move. The other drag events are ignored.
        mRecyclerViewExpandableItemManager.setOnItemDragEventListener(object : RecyclerViewDragDropManager.OnItemDragEventListener {
            override fun onItemDragStarted(position: Int) {
                hideKeyboard(view?.findViewById<ScrollView>(R.id.scroll))
                this@OrderFragment.clearFocus()
            }

            override fun a(x: Int, y: Int) { }

            override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) { }

            override fun b(x: Int, y: Int) { }
        })

        // Needs contentView to be set already, since the panel is built on the inflated root. It
        // starts with an empty list.
        extraOptionsPanel = ExtraOptionsPanel(activity!!, activity!!.layoutInflater, contentView!!, this, ArrayList<Int>(), false, null)

        // Tapping the price panel only sends an analytics event with the price TextView; nothing
        // on screen changes.
        val priceClickListener = View.OnClickListener {
            val price = view?.findViewById<TextView>(R.id.price)
            orderFragmentAnalytics.onPriceClick(price)
        }
        requireView().findViewById<FrameLayout>(R.id.price_panel).setOnClickListener(priceClickListener)

        ViewUtils.styleViews(
            requireView().findViewById<LinearLayout>(R.id.action_panel).findViewById<TextView>(R.id.time_select),
            requireView().findViewById<LinearLayout>(R.id.action_panel).findViewById<TextView>(R.id.tariff_select),
            requireView().findViewById<LinearLayout>(R.id.action_panel).findViewById<TextView>(R.id.sub_tariff_select),
            requireView().findViewById<LinearLayout>(R.id.action_panel).findViewById<TextView>(R.id.feedtime),
            requireView().findViewById<LinearLayout>(R.id.action_panel).findViewById<TextView>(R.id.payment_cash_select),
            view?.findViewById<TextView>(R.id.price),
            view?.findViewById<TextView>(R.id.price_subtitle)
        )
        ViewUtils.styleButton(view?.findViewById<TextView>(R.id.order))
    }

    /**
     * Wires the time, tariff and payment panels to their debounced listeners, and the order button
     * to the order flow.
     */
    override fun setViewListeners() {
        super.setViewListeners()

        requireView().findViewById<LinearLayout>(R.id.time_panel).setOnClickListener(TimeClick())
        requireView().findViewById<LinearLayout>(R.id.tariff_panel).setOnClickListener(TariffClick())
        requireView().findViewById<LinearLayout>(R.id.payment_panel).setOnClickListener(PaymentMethodClick())

        requireView().findViewById<TextView>(R.id.order).setOnClickListener(object : DebouncedClickListener(1000L) {
            override fun onDebouncedClick(view: View?) {
                orderFragmentAnalytics.onOrderClick()
                // The keyboard is hidden and focus cleared before ordering, so pending text edits
                // are not left in focus.
                hideKeyboard(this@OrderFragment.view?.findViewById<ScrollView>(R.id.scroll))
                clearFocus()
                // Authorized accounts order at once. Otherwise LoginActivity starts under request
                // code 7, and branch 7 of onActivityResult retries createOrder after login.
                if (account().isAuthorized()) {
                    orderFragmentAnalytics.onOrderRequested(true)
                    orderPresenter.createOrder()
                } else {
                    orderFragmentAnalytics.onLoginRequired()
                    startActivityForResult(Intent(activity, LoginActivity::class.java), 7)
                }
            }
        })
    }

    /**
     * initViews has to run before setViewListeners because the listeners refer to the same views
     * and to the panel created there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        setViewListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Kept in contentView for later use by the extra options panel, snackbars and deep-link
        // retries.
        contentView = inflater.inflate(AppR.layout.fragment_order, container, false)
        return contentView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a cancelled activity leaves the order unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // Branch 1 is the address search started by showPointAddress. A missing
                    // "point" extra defaults to -1 and is ignored. For example, position 2 with a
                    // chosen address calls setPoint(2, point, true). A null address is still
                    // passed on when the position is valid.
                    val point = data?.getParcelableExtra<RoutePointResponse>("address")
                    val position = data?.getIntExtra("point", -1) ?: -1
                    if (position > -1) {
                        orderFragmentAnalytics.onAddressSelected(position, point)
                        orderPresenter.setPoint(position, point, true)
                    }
                }

                2 -> {
                    // Branch 2 comes from TariffsActivity. The tariff list and the carrier may
                    // each be null and are passed to setTariffs as they are.
                    val list = data?.getParcelableArrayListExtra<Tariff>("tariffs")
                    val carrier = data?.getParcelableExtra<Carrier>("carrier")
                    orderPresenter.setTariffs(list, carrier)
                }

                4 -> {
                    // Branch 4 comes from PaymentsActivity, and the method may be null.
                    val method = data?.getParcelableExtra<PaymentMethod>("method")
                    orderPresenter.setPaymentMethod(method)
                }

                7 -> {
                    // Branch 7 follows the login started by the order button. The order is created
                    // only if the account is now authorized and not blocked.
                    if (account().isAuthorized() && !account().isBlocked()) {
                        orderPresenter.createOrder()
                    }
                }

                // Branch 16 is the contact picker from onGetContactClicked. The phone number is
                // read from the returned intent and put into the extra options panel as the other
                // phone.
                16 ->
                    if (data != null) {
                        context!!.let {
                            DateUtils.getPhoneNumber(it, data).let { phoneNumber ->
                                extraOptionsPanel?.setOtherPhone(phoneNumber)
                            }
                        }
                    }
            }
        }
    }

    override fun injectDependencies() {
        super.injectDependencies()
        // If component is null, no subcomponent is built and nothing is injected, so the lateinit
        // fields stay unassigned.
        presenterComponent = component?.plus(
            OrderModule(
                context,
                this))
        presenterComponent?.inject(this)
    }

    /**
     * Forwards order state to the host, which must implement OrderCallbacks or the cast throws.
     */
    override fun onChangeOrderState(state: OrderState, order: Order?) {
        when (state) {
            OrderState.CREATING -> {
                (activity as OrderCallbacks).onOrderCreating()
            }

            // The id passed on is -1L when no order came back. The flag is false only when
            // tracking is enabled in AuthNavigator and the order has isTracking set; in every
            // other case it is true.
            OrderState.CREATED -> {
                orderFragmentAnalytics.onOrderCreated(contentView, order)
                (activity as OrderCallbacks).onOrderCreated(
                        order?.id ?: -1L,
                        !(AuthNavigator.isTrackingEnabled() && order != null && order.isTracking)
                )
            }

            else -> {
                // Every state other than CREATING and CREATED is reported as a stopped creation.
                orderFragmentAnalytics.onOrderNotCreated()
                (activity as OrderCallbacks).onOrderCreationStopped()
            }
        }
    }

    /**
     * The cases are tested in order, so calculating wins over hasPrice. For example, (true, true)
     * shows the spinner and hides the price.
     */
    override fun handleVisibilityPricePanel(calculating: Boolean, hasPrice: Boolean) {
        when {
            calculating -> {
                requireView().findViewById<FrameLayout>(R.id.price_panel).visibility = View.VISIBLE
                requireView().findViewById<CustomProgressBar>(R.id.progress_calculating).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.price).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.price_subtitle).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.holiday_image).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.price_panel_divider).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.feedtime).visibility = View.INVISIBLE
            }

            // price_subtitle and feedtime are left untouched here, because onCalculate sets their
            // visibility together with their text.
            hasPrice -> {
                requireView().findViewById<FrameLayout>(R.id.price_panel).visibility = View.VISIBLE
                requireView().findViewById<CustomProgressBar>(R.id.progress_calculating).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.price).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.holiday_image).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.price_panel_divider).visibility = View.VISIBLE
            }

            else -> {
                // With neither a calculation nor a price, a holiday image may take over the panel;
                // only when it cannot be shown is the panel hidden.
                if (tryShowHolidayImage()) return

                requireView().findViewById<FrameLayout>(R.id.price_panel).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.price_panel_divider).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.feedtime).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Returns true only when the geo path has a non-empty holidayImage and its bitmap is already
     * available from the picture loader. Otherwise it changes nothing and returns false, and
     * onPictureLoaded tries again once a picture arrives.
     */
    private fun tryShowHolidayImage(): Boolean {
        val geoPath = AuthNavigator.geoPath()
        if (geoPath?.holidayImage == null || geoPath.holidayImage!!.isEmpty()) return false

        var pic = Analytics.getBitmap(pictureLoader(), geoPath.holidayImage)
        if (pic != null) {
            orderFragmentAnalytics.onHolidayImageShown()
            // The drawable is set only when a context is available, but the visibility changes
            // below are applied either way.
            context?.let {
                requireView().findViewById<ImageView>(R.id.holiday_image).setImageDrawable(BitmapDrawable(it.resources, pic))
            }
            requireView().findViewById<FrameLayout>(R.id.price_panel).visibility = View.VISIBLE
            requireView().findViewById<CustomProgressBar>(R.id.progress_calculating).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.price).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.price_subtitle).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.holiday_image).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.price_panel_divider).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.feedtime).visibility = View.INVISIBLE
            return true
        }

        return false
    }

    /**
     * The message is passed straight to the presenter; nothing is drawn here.
     */
    override fun displayOrderComment(msg: String?) {
        orderPresenter.setOrderComment(msg)
    }

    /**
     * Pushes the order's options, comment and other phone into the extra options panel.
     */
    override fun displayOptions(options: List<ServiceOption>?, desc: String?, otherPhone: String?) {
        extraOptionsPanel?.setOptions(options)
        extraOptionsPanel?.setComment(desc)
        // A null or blank phone clears the field. Any other value gets a leading plus, so "123"
        // shows as "+123".
        if (otherPhone.isNullOrBlank()) {
            extraOptionsPanel?.setOtherPhone(java.lang.String.valueOf(""))
        } else {
            extraOptionsPanel?.setOtherPhone("+$otherPhone")
        }
    }

    /**
     * Reports every response to analytics, even ones that end up shown as no price.
     */
    override fun onCalculate(calculateResponse: CalculateResponse?) {
        orderFragmentAnalytics.onCalculate(calculateResponse)
        // a response without success or without a price is shown as no price
        val response = if (calculateResponse != null && calculateResponse.isSuccess &&
            !calculateResponse.price.isNullOrBlank()) calculateResponse else null

        if (response != null) {
            extraOptionsPanel?.setExtraPrice(response.extraPrice)

            // When the first tariff has a price prefix, the price is formatted with the price
            // string resource from both values; otherwise the raw price text is shown.
            val tariff = orderPresenter.order.tariffs?.firstOrNull()
            if (tariff != null && !TextUtils.isEmpty(tariff.pricePrefix)) {
                requireView().findViewById<TextView>(R.id.price).text =
                    getString(AppR.string.price, tariff.pricePrefix, response.price)
            } else {
                requireView().findViewById<TextView>(R.id.price).text = response.price
            }

            // A subtitle is shown only when it is non-blank, and is hidden otherwise, so an old
            // subtitle does not remain.
            if (!response.priceSubtitle.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.price_subtitle).text = response.priceSubtitle
                requireView().findViewById<TextView>(R.id.price_subtitle).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.price_subtitle).visibility = View.GONE
            }

            // Analytics gets the text actually set on the feedtime view, not the response field.
            if (!response.feedTime.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.feedtime).text = response.feedTime
                requireView().findViewById<TextView>(R.id.feedtime).visibility = View.VISIBLE
                orderFragmentAnalytics.onFeedTimeShown(view?.findViewById<TextView>(R.id.feedtime)?.text?.toString())
            } else {
                requireView().findViewById<TextView>(R.id.feedtime).visibility = View.INVISIBLE
            }
            return
        }

        // A missing, failed or priceless calculation shows the mdash resource and hides the
        // subtitle and feed time.
        requireView().findViewById<TextView>(R.id.price).setText(AppR.string.mdash)
        requireView().findViewById<TextView>(R.id.price_subtitle).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.feedtime).visibility = View.INVISIBLE
    }

    /**
     * Redraws the tariff panel. The outcome depends on how many tariffs there are and on whether a
     * TariffInfo exists for the first one.
     */
    override fun displayTariff(tariffs: List<Tariff>?, carrier: Carrier?) {
        // With no tariffs, the badge is cleared and the extra options card hidden. The labels keep
        // whatever text they had before.
        if (tariffs.isNullOrEmpty()) {
            val bListener = ViewThemeUtils.BackgroundSetter
            bListener.clearBackground(requireView().findViewById<FrameLayout>(R.id.tariff_fab))

            requireView().findViewById<CardView>(R.id.extra_options_panel).visibility = View.GONE
            return
        }

        var firstTariff: Tariff? = tariffs.first()
        // The icon is replaced only when AuthNavigator has a TariffInfo for the first tariff;
        // otherwise the previous icon stays.
        var ti: TariffInfo? = AuthNavigator.tariffInfo(firstTariff)
        if (ti != null) {
            val ico = requireView().findViewById<LinearLayout>(R.id.tariff_panel).findViewById<FloatingActionButton>(R.id.tariff_image)
            ico.setImageResource(ti.iconRes)
        }

        requireView().findViewById<CardView>(R.id.extra_options_panel).visibility = View.VISIBLE

        if ("priravik" == "maximFa" && carrier != null) {
            requireView().findViewById<LinearLayout>(R.id.tariff_panel).findViewById<TextView>(R.id.tariff_select).text = carrier.name.toUpperCase()
            requireView().findViewById<LinearLayout>(R.id.tariff_panel).findViewById<TextView>(R.id.sub_tariff_select).text = tariffs.first().name!!.toUpperCase()
            requireView().findViewById<LinearLayout>(R.id.tariff_panel).findViewById<TextView>(R.id.sub_tariff_select).visibility = View.VISIBLE
        } else if (tariffs.size == 1){
            requireView().findViewById<LinearLayout>(R.id.tariff_panel).findViewById<TextView>(R.id.tariff_select).text = tariffs.first().name!!.toUpperCase()

            val bListener = ViewThemeUtils.BackgroundSetter
            bListener.clearBackground(requireView().findViewById<FrameLayout>(R.id.tariff_fab))
            requireView().findViewById<LinearLayout>(R.id.tariff_panel).findViewById<TextView>(R.id.sub_tariff_select).visibility = View.GONE
        } else {
            // Several tariffs show the TariffInfo title of the first tariff and a badge with the
            // count; for example, three tariffs give "3". A missing TariffInfo leaves the label
            // text null.
            requireView().findViewById<LinearLayout>(R.id.tariff_panel).findViewById<TextView>(R.id.tariff_select).text = ti?.title?.toUpperCase()

            val bListener = ViewThemeUtils.BackgroundSetter
            bListener.setBackground(
                requireView().findViewById<FrameLayout>(R.id.tariff_fab).context, AppR.drawable.badge_active_bg, requireView().findViewById<FrameLayout>(R.id.tariff_fab), tariffs.size.toString())
            requireView().findViewById<LinearLayout>(R.id.tariff_panel).findViewById<TextView>(R.id.sub_tariff_select).visibility = View.GONE
        }
    }

    /**
     * A null method or type 0 shows cash. Any other type shows a card icon and the card's name
     * when a card is attached, or else an account icon with the method name, or empty text when
     * the name is null.
     */
    override fun displayPaymentMethod(paymentMethod: PaymentMethod?) {
        if (paymentMethod == null || paymentMethod.type == 0) {
            requireView().findViewById<LinearLayout>(R.id.payment_panel).findViewById<FloatingActionButton>(R.id.cash_image).setImageResource(AppR.drawable.ic_cash)
            requireView().findViewById<LinearLayout>(R.id.payment_panel).findViewById<TextView>(R.id.payment_cash_select).text = getString(AppR.string.Cash).toUpperCase()
        } else {
            if (paymentMethod.card != null){
                requireView().findViewById<LinearLayout>(R.id.payment_panel).findViewById<FloatingActionButton>(R.id.cash_image).setImageResource(AppR.drawable.ic_card)
                requireView().findViewById<LinearLayout>(R.id.payment_panel).findViewById<TextView>(R.id.payment_cash_select).text = paymentMethod.card!!.name?.toUpperCase()
            } else {
                requireView().findViewById<LinearLayout>(R.id.payment_panel).findViewById<FloatingActionButton>(R.id.cash_image).setImageResource(AppR.drawable.ic_account)
                requireView().findViewById<LinearLayout>(R.id.payment_panel).findViewById<TextView>(R.id.payment_cash_select).text = paymentMethod.name ?: ""
            }
        }
    }

    /**
     * Clears focus before replacing the rows, so no text field in an old row keeps focus.
     */
    override fun showRoute(route: List<RoutePointResponse>) {
        this.orderFragmentAnalytics.onRouteShown(route)
        clearFocus()
        this.routeAdapter?.setRoute(route)
    }

    /**
     * Opens address search under request code 1 for the point at the given position, with up to
     * two neighbouring points as context.
     */
    override fun showPointAddress(position: Int, hint: String?) {
        hideKeyboard(view?.findViewById<RecyclerView>(R.id.route))
        clearFocus()
        val points = orderPresenter.order.route
        val intent = Intent(activity, AddressSearchActivity::class.java)
        intent.putExtra("point", position)
        val neighbours = ArrayList<RoutePointResponse>()
        // With 3 points and position 1, the previous address is points[1] and the neighbours are
        // points[0] and points[2]. With position 3, which equals the size, there is no previous
        // address and the only neighbour is points[2].
        if (position < points.size) {
            intent.putExtra("previous_address", points[position] as Parcelable)
        }
        val deeplinkTaskId: String? = orderPresenter.order.deeplinkTaskId
        // Near drivers are requested only when the order has no deeplinkTaskId, or a blank one.
        intent.putExtra("need_show_near_drivers", (deeplinkTaskId == null || deeplinkTaskId.isBlank()))
        val prevIndex = position - 1
        if (prevIndex >= 0) {
            neighbours.add(points[prevIndex])
        }
        val nextIndex = position + 1
        if (nextIndex < points.size && points[nextIndex] != null) {
            neighbours.add(points[nextIndex])
        }
        intent.putParcelableArrayListExtra("neighbour_addresses", neighbours)
        startActivityForResult(intent, 1)
        this.orderFragmentAnalytics.onPointClick(points, position)
    }

    /**
     * Opens the meet point panel for the adapter's selected point. It is added by tag without a
     * container, and it reports back through onMeetPointSelected or onMeetPointChanged.
     */
    override fun onCommentClicked(v: View) {
        val frag = MeetPointsPanel.newInstance(routeAdapter?.selectedPoint, false)
        frag.setTargetFragment(this, 1)
        fragmentManager?.beginTransaction()?.let {
            it.add(frag, "meet_points")
            it.commit()
        }
    }

    override fun isActive(): Boolean {
        return active
    }

    /**
     * Each dialog type pairs with callbacks further down. 100 goes to onPositiveClick(type), 108
     * to the ServicesDialogFragment handlers and 101 to the EditTextDialogFragment handlers. Any
     * other type does nothing.
     */
    override fun showDialog(type: Int) {
        when (type) {
            100 -> {
                showAlertDialogRes(
                    AppR.string.ConfirmCreateOrderWithCashPayment,
                    false,
                    AppR.string.ForCash,
                    0,
                    AppR.string.Cancel,
                    100)
            }
            108 -> {
                var activity = getActivity()
                if (activity != null) {
                    if (!activity.isFinishing) {
                        // The options dialog is shown only when the presenter has at least one
                        // available option; otherwise the request is dropped.
                        val list = orderPresenter.availableOptions()
                        if (!list.isEmpty()) {
                            val dialog = ServicesDialogFragment.newInstance(getString(AppR.string.ExtraOptions), null, null,
                                getString(AppR.string.Ok), getString(AppR.string.Cancel), null, list as ArrayList<ServiceOption>, 108)
                            dialog.setTargetFragment(this, 1)
                            dialog.show(fragmentManager!!, "fragment_dialog")
                        }
                    }
                }
            }

            101 -> {
                val activity = getActivity()
                if (activity != null) {
                    if (!activity.isFinishing) {
                        // The prefilled text is the additionalInfo of the first tariff that has a
                        // non-blank one.
                        val dialog = EditTextDialogFragment.newInstance(getString(AppR.string.additional_information), null, -1,
                            getString(AppR.string.DoOrder), getString(AppR.string.Ok), null, orderPresenter.order
                            .tariffs?.first { !it.additionalInfo.isNullOrBlank() }?.additionalInfo, true,
                            268435456, 101)

                        dialog.setTargetFragment(this, 1)
                        dialog.show(fragmentManager!!, "fragment_dialog")
                    }
                }
            }
        }
    }

    /**
     * The point is removed only after the user confirms. The position used is the one captured
     * when delete was tapped.
     */
    override fun onItemDelete(position: Int) {
        clearFocus()
        val dialogInfo = DialogInfo()
        dialogInfo.message = getString(AppR.string.ConfirmRemoveRoutePoint)
        dialogInfo.positiveButtonText = getString(AppR.string.Yes).toUpperCase()
        val deleteFragment = XDialogFragment.newInstance(dialogInfo)
        deleteFragment.setPositiveListener(View.OnClickListener {
            orderFragmentAnalytics.onPointDeleted()
            orderPresenter.removePoint(position)
        })
        deleteFragment.show(fragmentManager!!, "fragment_dialog")
    }

    /**
     * A null route is ignored; otherwise the new order replaces the presenter's route.
     */
    override fun onItemDragged(route: List<RoutePointResponse>?) {
        if (route != null) {
            orderFragmentAnalytics.onRouteDragged()
            orderPresenter.setRoute(route)
        }
    }

    /**
     * Item 0 is redrawn so the new meet point appears on the first route row.
     */
    override fun onMeetPointSelected(point: String) {
        orderFragmentAnalytics.onMeetPointSelected(point)
        orderPresenter.setMeetPoint(point)
        routeAdapter?.notifyItemChanged(0)
    }

    /**
     * Null is turned into an empty string only for analytics; the presenter still gets null.
     * Unlike onMeetPointSelected, this path redraws no row.
     */
    override fun onMeetPointChanged(newPoint: String?) {
        orderFragmentAnalytics.onMeetPointSelected(newPoint ?: "")
        orderPresenter.setMeetPoint(newPoint)
    }

    /**
     * Gives an empty list when the panel was never created.
     */
    override fun getDisplayedOptions(): List<ServiceOption> {
        return extraOptionsPanel?.options ?: emptyList()
    }

    /**
     * Starts a phone-number contact pick under request code 16. When no app can handle it, a
     * snackbar shows an error instead.
     */
    override fun onGetContactClicked() {
        try {
            val i = Intent(Intent.ACTION_PICK)
            i.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(i, 16)
        } catch (ex: ActivityNotFoundException) {
            showSnackbar(contentView!!, getString(AppR.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
        }
    }

    override fun onAuth() {
        orderFragmentAnalytics.onAuth()
    }

    /**
     * The date goes to the presenter, which redraws through displayDate.
     */
    override fun selectDate(calendar: Calendar, date: Date?) {
        orderFragmentAnalytics.onDateSelected(date)
        orderPresenter.setDate(calendar, date)
    }

    /**
     * Brings the top of the form into view, then warns if the route still has no meet point. The
     * runnable checks this when it runs, not when it is posted.
     */
    override fun showPointCommentDialog(showEmpty: Boolean) {
        val showEmptyRunnable = Runnable {
            if (routeAdapter?.hasMeetPoint() == false) {
                showSnack(getString(AppR.string.meeting_point_empty))
            }
        }

        // Already at the top, the check runs after 250 ms if showEmpty is set and with no delay
        // otherwise. When scrolled down, it waits 250 ms so the smooth scroll can move first;
        // showEmpty does not matter in that case.
        if (view?.findViewById<ScrollView>(R.id.scroll)?.scrollY == 0) {
            view?.findViewById<ScrollView>(R.id.scroll)?.postDelayed(showEmptyRunnable,
                if (showEmpty) 250L else 0L)
        } else {
            view?.findViewById<ScrollView>(R.id.scroll)?.smoothScrollTo(0, 0)
            view?.findViewById<ScrollView>(R.id.scroll)?.postDelayed(showEmptyRunnable,
                250L)
        }
    }

    /**
     * The snackbar is anchored to the footer card.
     */
    override fun showSnack(msg: String?) {
        showSnackbar(view?.findViewById<CardView>(R.id.footer), msg, Snackbar.LENGTH_LONG)
    }

    override fun displayDate(date: String) {
        requireView().findViewById<TextView>(R.id.time_select).text = date.toUpperCase()
    }

    /**
     * Hides the keyboard, then passes the options card to its parent as both child and focused
     * view.
     */
    override fun onOpenPanel() {
        hideKeyboard(activity?.currentFocus)
        this.clearFocus()
        view?.findViewById<CardView>(R.id.extra_options_panel)?.let {
            it.parent?.requestChildFocus(view?.findViewById(R.id.extra_options_panel),
                view?.findViewById(R.id.extra_options_panel))
        }
    }

    /**
     * Called by the picture loader while registered, between onStart and onStop. The holiday image
     * is retried only when the view is still valid.
     */
    override fun onPictureLoaded() {
        if (isValidView) {
            tryShowHolidayImage()
        }
    }

    override fun onCommentChanged(msg: String?) {
        orderPresenter.setComment(msg)
    }

    /**
     * Runs on every scroll change while registered, between onResume and onPause. Each time it
     * hides the keyboard and sets the toolbar alpha from the scroll offset.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        activity?.let {
            hideKeyboard(it.currentFocus)
            clearFocus()

            val limit = it.resources.getDimension(AppR.dimen.toolbar_height)
            var alpha = 1f
            // Alpha grows linearly up to the toolbar height and stays 1 beyond it. With a limit of
            // 168 px, scrollY 84 gives 0.5, and scrollY 200 gives 1.
            view?.findViewById<ScrollView>(R.id.scroll)?.let { scroll ->
                if (scroll.scrollY < limit) alpha = (scroll.scrollY / limit)
            }

            val toolbar = it as MainActivityV2
            // The second argument is true whenever the form is scrolled away from the top.
            toolbar.updateToolbar(true,
                view?.findViewById<ScrollView>(R.id.scroll)?.scrollY != 0, alpha)
        }
    }

    override fun onPause() {
        super.onPause()
        // Removal mirrors the addition in onResume, so the listener is never registered twice
        // across pause and resume cycles.
        requireView().findViewById<ScrollView>(R.id.scroll).viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        orderPresenter.pause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ScrollView>(R.id.scroll).viewTreeObserver.addOnScrollChangedListener(scrollListener)
        extraOptionsPanel?.refresh()
        // The cached order is drawn first, before refreshData and calculate ask the presenter for
        // fresh data and a new price.
        orderPresenter.resume()
        displayOrder(orderPresenter.order)
        orderPresenter.refreshData()
        orderPresenter.calculate()
    }

    /**
     * Paired with onStop, so the picture loader only calls onPictureLoaded while the fragment is
     * started.
     */
    override fun onStart() {
        super.onStart()
        active = true
        pictureLoader().register(this)
    }

    override fun onStop() {
        super.onStop()
        active = false
        pictureLoader().unregister(this)
    }

    /**
     * Redraws every section from one order: route, date, tariffs, options and payment. A null
     * order leaves the screen as it is.
     */
    override fun displayOrder(order: Order?) {
        if (order != null) {
            showRoute(order.route)

            displayDate(this.orderPresenter.formatDate(this.orderPresenter.selectedDate))
            displayTariff(order.tariffs, order.carrier)
            displayOptions(order.options, order.comment, order.otherPhone)
            displayPaymentMethod(order.paymentMethod)
        }
    }

    /**
     * A null option is ignored.
     */
    override fun onChangedOption(option: ServiceOption?) {
        if (option != null) {
            orderPresenter.changeOption(option)
        }
    }

    /**
     * After a cancelled date pick, the presenter reloads the order.
     */
    override fun selectDateCancelled() {
        super.selectDateCancelled()

        orderPresenter.refreshOrder()
    }

    /**
     * Returns false after collapsing an expanded options panel, and true when there was nothing to
     * collapse.
     */
    override fun onBackPressed(): Boolean {
        var isExpanded = true
        if (extraOptionsPanel != null) {
            if (extraOptionsPanel!!.isExpanded) {
                extraOptionsPanel!!.isExpanded = false
                isExpanded = false
            }
        }

        return isExpanded
    }

    /**
     * Saves the options chosen in the dialog, then places the order.
     */
    override fun onPositiveClick(dialog: ServicesDialogFragment, type: Int) {
        val options = dialog.options
        orderPresenter.setOptions(options)

        this.orderPresenter.createOrder()
        dialog.dismiss()
    }

    /**
     * For type 101 the entered text becomes the comment, and then the order is placed.
     */
    override fun onPositiveClick(dialog: EditTextDialogFragment, type: Int, text: String?) {
        when (type) {
            101 -> {
                this.extraOptionsPanel?.setComment(text)
                dialog.dismiss()

                orderPresenter.createOrder()
            }
        }
    }

    /**
     * Declining the options dialog still places the order, with the options unchanged.
     */
    override fun onNegativeClick(dialog: ServicesDialogFragment, type: Int) {
        this.orderPresenter.createOrder()
        dialog.dismiss()
    }

    /**
     * For type 101 the text is saved as the comment, but no order is placed.
     */
    override fun onNegativeClick(dialog: EditTextDialogFragment, type: Int, text: String?) {
        when (type) {
            101 -> {
                this.extraOptionsPanel?.setComment(text)
                dialog.dismiss()
            }
        }
    }

    /**
     * Neutral just closes the dialog, with no change to the order.
     */
    override fun onNeutralClick(dialog: ServicesDialogFragment, type: Int) {
        dialog.dismiss()
    }

    override fun onNeutralClick(dialog: EditTextDialogFragment, type: Int) {
        dialog.dismiss()
    }

    /**
     * Confirming a cash payment marks it confirmed before createOrder runs again.
     */
    override fun onPositiveClick(type: Int) {
        when (type) {
            100 -> {
                orderPresenter.confirmCashPayment()
                orderPresenter.createOrder()
            }
        }
    }

    /**
     * Runs the deep link only while the fragment is visible, with one retry 1000 ms later.
     */
    override fun deepLinkHandled(action: String) {
        val predicate = { isVisible }

        processDeepLink(action, predicate, 1000)
    }

    /**
     * "time" simulates a tap on the time panel, which opens the picker through TimeClick; any
     * other action reloads the order.
     */
    private fun processDeepLink(action: String, predicate: () -> Boolean, repeatDelay: Long = 0) {
        if (predicate()) {
            when (action) {
                "time" -> requireView().findViewById<LinearLayout>(R.id.time_panel).callOnClick()
                else -> orderPresenter.refreshOrder()
            }
        }
        else if (repeatDelay > 0) {
            // retried once until the fragment becomes visible
            contentView?.postDelayed({
                // The retry uses the default delay of 0, so if the fragment is still not visible,
                // the action is dropped. Nothing is posted at all when contentView is null.
                processDeepLink(action, predicate)
            }, repeatDelay)
        }
    }

    /**
     * Besides the base behaviour, clears the focus of whatever view has it in the host window.
     */
    override fun clearFocus() {
        super.clearFocus()
        this.activity?.let { activity ->
            activity.window?.let { window ->
                window.currentFocus?.clearFocus()
            }
        }
    }
}
