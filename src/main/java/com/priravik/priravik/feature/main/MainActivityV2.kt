/*
 * Hosts the main screen: a bottom navigation bar whose tabs switch destinations in a navigation
 * host, plus the presenter callbacks that open trips, the order form, the menu, web pages and
 * other activities. onCreate picks the theme from the presenter's new-order flag, inflates the
 * binding, attaches the presenter and registers the two result launchers. onPostCreate then builds
 * the navigation graph and views. onStart and onNewIntent route the intent's data through
 * handleIntentData and then the presenter's processIntent. render turns each MainState into
 * loading, countdown or bottom bar changes. The activity's intent is shared state: its data and
 * several extras are removed once read, so a later start or resume does not act on them again.
 */
package com.priravik.priravik.feature.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.ui.NavigationUI
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.android.material.navigation.NavigationBarMenuView
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import app.extensions.doOnLifecycleEvent
import app.extensions.doOnNextFragment
import com.priravik.priravik.feature.about.AboutActivity
import com.priravik.priravik.feature.cities.CitiesActivity
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.feature.edittrip.EditTripActivity
import com.priravik.priravik.feature.feedback.FeedBackActivity
import com.priravik.priravik.feature.joint_trip.JointTripActivity
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.notifications.NotificationsActivity
import com.priravik.priravik.feature.order.OrderPanelFragment
import com.priravik.priravik.feature.order_service.OrderServiceFragment
import com.priravik.priravik.feature.other.web.WebViewFragment
import com.priravik.priravik.feature.payments.account.PaymentAccountActivity
import com.priravik.priravik.feature.preferences.PreferencesActivity
import com.priravik.priravik.feature.premium.PremiumProgramFragment
import com.priravik.priravik.feature.profile.ProfileActivity
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.feature.template.EditFavoriteAddressActivity
import com.priravik.priravik.feature.trip.TripActivity
import agreement.ActionListener
import agreement.OrderCreatedListener
import app.model.OrderCreateResult
import app.model.OrderState
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.ui.behavior.BottomAnchorSnackBarBehavior
import com.priravik.tools.HandlerExtension
import com.priravik.tools.MiUiHelper
import app.analytics.MainScreenContract as MainActivityAnalytics
import config.AppComponent as AppConfig
import databinding.ActivityMainBinding
import favorites.FavoritesListener
import app.ui.FontManager
import helpers.InsetsHelper
import utils.LocaleSettings
import utils.SnackbarFactory
import utils.ThemeProvider
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.extensions.createIntent
import app.extensions.hide
import app.extensions.openUrl
import app.extensions.setMarginTop
import app.extensions.shareText
import app.extensions.show
import app.extensions.showIf
import app.extensions.webUrlOf
import app.account.storage.PictureType
import android.view.WindowManager
import auth.AppController
import com.priravik.priravik.struct.User
import com.priravik.priravik.struct.login.LoginResponseFlags
import com.priravik.priravik.ui.widgets.PriceTextAccentButton
import language.LanguageListener
import links.LinksListener
import menu.MenuListener
import share.ResourceKeys
import state.MainState
import trips.TripsListener

/**
 * Implements the tab, menu, link, web view, premium, language and order listener interfaces so
 * that fragments and the presenter can call back into this screen, and MainActivityView so the
 * presenter can drive it.
 */
class MainActivityV2 : HiltMainActivity(),
    TripsListener,
    MenuListener,
    FavoritesListener,
    LinksListener,
    WebViewFragment.WebViewCallbacks,
    PremiumProgramFragment.Listener,
    MainActivityView,
    LanguageListener,
    OrderCreatedListener,
    ActionListener {
    /**
     * Read from onCreate onward; for attach it is cast to Presenter<MainActivityView> and given
     * this activity as both arguments.
     */
    @Inject
    protected lateinit var mainPresenter: MainPresenter

    @Inject
    protected lateinit var mainActivityAnalytics: MainActivityAnalytics

    /**
     * The tracking banner's running height animation, kept so that a new show or hide can cancel
     * the previous one before it starts its own.
     */
    private var heightAnimator: ValueAnimator? = null
    private lateinit var binding: ActivityMainBinding

    /**
     * Registered in onCreate and unregistered in onDestroy; it stays null when initContentView
     * fails, and then openRide and startTripActivity do nothing.
     */
    private var tripLauncher: ActivityResultLauncher<Intent>? = null

    /** The ride to show, from the "ride_id" extra (the tracking notification puts a Long there). */
    private val rideIdExtra: String?
        get() = intent?.extras?.get("ride_id")?.toString()
    /**
     * Launches PreferencesActivity from the menu; its result can ask for the activity to be
     * recreated.
     */
    private var preferencesLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * These ids serve both as bottom bar item ids and as navigation destination ids, so selecting
     * an item and navigating use the same value; the web view and premium ids are destinations
     * that are navigated to, not selected.
     */
    private val tripsMenuId = R.id.navigation_trips
    private val favoritesMenuId = R.id.navigation_favorites
    private val menuMenuId = R.id.navigation_menu
    private val webviewMenuId = R.id.navigation_webview
    private val premiumMenuId = R.id.navigation_premium_program
    private val orderNewMenuId = R.id.navigation_order_new
    private val orderServiceMenuId = R.id.navigation_order_service

    /**
     * The theme must be set before the binding is inflated, or the views would be styled with the
     * manifest theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (mainPresenter.isNewOrderFlow()) {
            setTheme(R.style.TranslucentStatusAppTheme)
            // With a light theme on MIUI or EMUI, the light-status-bar flag is added so that the
            // status bar icons are drawn dark over the translucent bar.
            if (!ThemeProvider.instance.isDarkTheme && (MiUiHelper.isEmUi() || MiUiHelper.isMiUi())) {
                window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            setTheme(R.style.AppTheme)
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        // When the base class refuses the content view, setup stops here: no presenter attach, no
        // launchers and no analytics.
        if (!initContentView(binding.root)) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        (mainPresenter as Presenter<MainActivityView>).attach(this, this)
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why both launchers are created here rather than when they are first used.
        tripLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onRideResult(it) }
        preferencesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onPreferencesResult(it) }

        setSupportActionBar(binding.toolbarLayout.toolbar)
        setProgressView(binding.progressLayout.progress)
        // The progress overlay is opaque only in the older order flow; in the new flow the content
        // shows through it.
        binding.progressLayout.progress.setOpaque(!mainPresenter.isNewOrderFlow())

        mainPresenter.loadData(this)
        mainActivityAnalytics.trackScreenOpened()
        // The first tab reported to analytics matches the start destination that setupNavigation
        // chooses for the same flow.
        if (mainPresenter.isNewOrderFlow()) {
            mainActivityAnalytics.setCurrentTab(orderNewMenuId)
            mainActivityAnalytics.trackTabSelected(orderNewMenuId)
        } else {
            mainActivityAnalytics.setCurrentTab(orderServiceMenuId)
            mainActivityAnalytics.trackTabSelected(orderServiceMenuId)
        }
    }

    private fun registerAppsFlyerListener() {
        // The same two conditions guard unregisterAppsFlyerListener, so the listener is only
        // removed when it was registered.
        if (AppConfig.instance.appsFlyerKey.isNotEmpty() && mainPresenter.isAppsFlyerEnabled()) {
            AppsFlyerLib.getInstance().registerConversionListener(this, object :
                AppsFlyerConversionListener {
                override fun onConversionDataSuccess(map: MutableMap<String, Any>?) {}

                override fun onConversionDataFail(s1: String?) {}

                // Turns the attribution parameters into a deep link on the activity's intent and
                // handles it at once. For example, {a=1, b=2} gives "<scheme>://order?a=1&b=2":
                // each pair adds a trailing "&", and deleteCharAt drops the last character. With a
                // null or empty map, that last character is the "?", which leaves
                // "<scheme>://order". Because the host is "order", handleIntentData hands the link
                // to handleOrderLink. Any exception is printed and ignored.
                override fun onAppOpenAttribution(map: MutableMap<String, String>?) {
                    try {
                        getIntent()?.apply {
                            val data = StringBuilder()
                            data.append(AppConfig.instance.deepLinkScheme)
                                .append("://")
                                .append("order")
                                .append("?")
                            map?.forEach { data.append("${it.key}=${it.value}&") }
                            data.deleteCharAt(data.length - 1)
                            setData(Uri.parse(data.toString()))
                        }
                        getIntent()?.action = ""
                        handleIntentData()
                    } catch (th: Throwable) {
                        th.printStackTrace()
                    }
                }

                override fun onAttributionFailure(s1: String) {}
            })
        }
    }

    /**
     * Releases in reverse order of setup: the attribution listener, the two launchers, then the
     * presenter.
     */
    override fun onDestroy() {
        super.onDestroy()

        unregisterAppsFlyerListener()

        tripLauncher?.unregister()
        preferencesLauncher?.unregister()

        mainPresenter.release()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first, so handleIntentData, rideIdExtra and processIntent all read the
        // new intent rather than the one that started the activity.
        setIntent(intent)
        handleIntentData()
        // The ride id is parsed inside runCatching, so a value that is not a number is ignored.
        // For example, "42" shows ride 42, while "abc" does nothing.
        rideIdExtra?.takeIf { it.isNotEmpty() }?.let {
            runCatching {
                mainPresenter.showRide(it.toLong())
            }
        }
        mainPresenter.processIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Stops the updates that onResume starts, so they only run while the screen is resumed.
        mainPresenter.stopUpdates()
        mainPresenter.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The tab saved by onSaveInstanceState is restored; 0 is treated as no saved tab and
        // becomes null.
        setupNavigation(savedInstanceState?.getInt("extraSelectedItemId", 0)?.takeIf { it != 0 })

        initViews()
        setViewListeners()

        registerAppsFlyerListener()

        rideIdExtra?.takeIf { it.isNotEmpty() }?.let {
            runCatching {
                mainPresenter.showRide(it.toLong())
            }
        }
        // The tracking and active-ride checks run on the default dispatcher. Only the switch to
        // the trips tab goes back to the main thread, because it changes views and navigation.
        launch(Dispatchers.Default) {
            if (mainPresenter.isTrackingRequired(false)) {
                TrackingService.start(applicationContext)
            }
            // With active rides, the trips tab opens on its own unless the theme settings turn
            // automatic switching off.
            if (mainPresenter.hasActiveRides() && !ThemeProvider.instance.isAutoSwitchDisabled) {
                withContext(Dispatchers.Main) {
                    openTrips()
                }
            }
        }
        // A caller can pass this extra to suppress the opening transition animation.
        if (intent?.getBooleanExtra("extraOverrideAnimation", false) == true) {
            overridePendingTransition(0, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        mainPresenter.onResume()
        mainPresenter.startUpdates()

        // The address extra is removed after it is read, so the next resume does not apply it
        // again. The order tab opens even when the parcelable is not a RoutePointResponse.
        intent?.takeIf { it.hasExtra("address") }?.let {
            val routePointResponse = it.getParcelableExtra<Parcelable>("address") as? RoutePointResponse
            it.removeExtra("address")
            routePointResponse?.let { mainPresenter.setAddress(it) }
            openOrder()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onPostCreate so that recreation keeps the selected tab.
        outState.putInt("extraSelectedItemId", binding.bottomNavigation.selectedItemId)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Here a missing profile is reported as account 0, whereas onAuthCompleted passes null in
        // the same case.
        mainActivityAnalytics.trackUserInfo(
            this,
            session.user,
            session.profile?.accountId ?: 0L,
            session.loginFlags?.isNewUser
        )
        // The WebView warm-up is posted to the view's message queue, so it runs after onStart
        // returns instead of inside it.
        binding.bottomNavigation.post { warmUpWebView() }
        if (session.isReady) {
            hideLoading()
        }
        // The check-city flag is consumed: it is read and then removed, so a later onStart passes
        // false unless a new intent sets it again.
        val shouldCheckCity = intent.getBooleanExtra("extraCheckCityIfNeeded", false)
        intent.removeExtra("extraCheckCityIfNeeded")
        mainPresenter.checkCity(shouldCheckCity)
        mainPresenter.updateState()
        // This runs on every start, but handleIntentData clears the intent's data after routing
        // it, so a link is handled once.
        handleIntentData()
        mainPresenter.processIntent(intent)
    }

    /**
     * Called after a delay, when the activity may already be finishing; hiding the loading view
     * then is skipped.
     */
    private fun resumeIfAlive() {
        if (!isFinishing) {
            hideLoading()
        }
    }

    /**
     * The banner is hidden first. Tracking is requested only when the tracking service is not
     * running yet.
     */
    private fun onBannerClicked(view: View) {
        setBannerVisible(false)
        if (!TrackingService.isRunning(this)) {
            mainPresenter.requestTracking()
        }
    }

    private fun onRideResult(result: ActivityResult) {
        // Any result code other than 200 or 201 switches to the trips tab. With 200 or 201 and a
        // ride id present, the presenter receives the ride's extras and whether the code was 200.
        // A missing ride id (-1) does nothing.
        if (result.resultCode != 200 && result.resultCode != 201) {
            openTrips()
        } else {
            result.data?.getLongExtra("ride_id", -1L)
                ?.takeIf { it != -1L }
                ?.let { rideId ->
                    launch(Dispatchers.Main) {
                        mainPresenter.onTripResult(
                            rideId,
                            result.resultCode == 200,
                            result.data?.getParcelableArrayListExtra("ride_services"),
                            result.data?.getStringExtra("ride_comment"),
                            result.data?.getStringExtra("ride_other_phone"),
                            result.data?.getParcelableExtra("ride_delivery_info")
                        )
                    }.invokeOnCompletion { openOrder() }
                }
        }
    }

    private fun onPreferencesResult(result: ActivityResult) {
        // The activity is recreated only when preferences finished with RESULT_OK and set
        // "restart_activity".
        if (result.resultCode == RESULT_OK && result.data?.getBooleanExtra("restart_activity", false) == true) {
            recreate()
        }
    }

    private fun warmUpWebView() {
        // Creates and destroys a throwaway WebView ahead of first use; any failure is swallowed by
        // runCatching.
        runCatching {
            WebView(this).destroy()
            // Locale resources are applied again after the WebView has been created
            LocaleSettings.instance.updateResources(resources)
        }
    }

    private fun handleIntentData() {
        // Routes the deep link by its host. The two bonus hosts open a web URL, the order-style
        // hosts go to handleOrderLink, and "app" goes to handleAppAction. A "geo:" URI has no
        // host, so it reaches the else branch and is treated as an order link.
        intent?.data?.let { data ->
            when (data.host) {
                "bonus.service.example", "bonus-sea.service.example" -> {
                    openUrl(webUrlOf(data), true)
                }
                "order.service.example" -> {
                    mainPresenter.handleOrderLink(data, intent)
                }
                "app" -> {
                    val action = data.getQueryParameter("action")
                    // A blank or missing action does nothing. When the presenter does not handle
                    // the action, the URI is sent back out as ACTION_VIEW for another app to open.
                    if (!action.isNullOrBlank() && !mainPresenter.handleAppAction(action, data)) {
                        startActivity(Intent(Intent.ACTION_VIEW, data))
                    }
                }
                "gmm1" -> {
                    mainPresenter.handleOrderLink(data, intent)
                }
                "order" -> {
                    mainPresenter.handleOrderLink(data, intent)
                }
                else -> {
                    if (data.scheme == "geo") {
                        mainPresenter.handleOrderLink(data, intent)
                    }
                }
            }
            // Clearing the data makes each link act once, even though this method runs from
            // onStart, onNewIntent and the attribution callback.
            intent.data = null
        }
    }

    /**
     * The premium destination receives the URI under "extraUri"; nothing happens once the activity
     * is no longer alive.
     */
    private fun navigateToUri(navController: NavController, uri: Uri) {
        if (!isAlive) {
            return
        }
        navController.navigate(
            premiumMenuId,
            bundleOf(
                "extraUri" to uri
            )
        )
    }

    /**
     * First switches to the menu tab and its destination. The premium destination is then pushed
     * in a posted step, so it lands on top of the menu after the tab switch has run, and
     * onCloseRequested's pop returns to the menu.
     */
    override fun openPremiumProgram(uri: Uri) {
        if (!isAlive) return
        if (binding.bottomNavigation.selectedItemId == premiumMenuId) {
            return
        }

        val navController = findNavController(R.id.fragment_container)
        binding.bottomNavigation.setSelectedItemId(menuMenuId)
        navController.navigate(menuMenuId)
        binding.bottomNavigation.post {
            navigateToUri(navController, uri)
        }
    }

    /** The premium program was pushed over the menu tab: closing it goes back there. */
    override fun onCloseRequested() {
        if (isAlive) findNavController(R.id.fragment_container).popBackStack()
    }

    override fun openMenu() {
        if (!isAlive) return
        // Nothing happens when the tab is already selected or the state is saved, because a tab
        // change then would run a fragment transaction after onSaveInstanceState.
        if (binding.bottomNavigation.selectedItemId == menuMenuId || supportFragmentManager.isStateSaved) return

        val navController = findNavController(R.id.fragment_container)
        binding.bottomNavigation.setSelectedItemId(menuMenuId)
        navController.navigate(menuMenuId)
    }

    /**
     * Only the bottom bar item is selected here; the item-selected listener in setupNavigation
     * performs the navigation.
     */
    override fun openTrips() {
        if (!isAlive) return
        if (binding.bottomNavigation.selectedItemId == tripsMenuId || supportFragmentManager.isStateSaved) return

        mainActivityAnalytics.setCurrentTab(tripsMenuId)
        binding.bottomNavigation.setSelectedItemId(tripsMenuId)
    }

    override fun onRideRemoved(tripId: Long) {
        openOrder()
    }

    override fun onRideClosed(tripId: Long, shouldOpenChat: Boolean) {
        openOrder()
    }

    override fun openLogin(screen: String) {
        mainActivityAnalytics.trackLoginClick(screen)
        LoginActivity.start(this, LoginActivity.createIntent(this))
    }

    /**
     * When the order tab is already selected, after runs at once. Otherwise it is attached to the
     * next fragment added under the navigation host, so it runs once the order destination exists,
     * with any exception swallowed. Unlike the other tab openers, this one does not check
     * isStateSaved.
     */
    override fun openOrder(after: (() -> Unit)?) {
        if (!isAlive) return
        if (binding.bottomNavigation.selectedItemId == orderNewMenuId) {
            after?.invoke()
            return
        }

        supportFragmentManager.takeIf { after != null }
            ?.findFragmentById(R.id.fragment_container)
            ?.childFragmentManager
            ?.doOnNextFragment {
                runCatching {
                    after?.invoke()
                }
            }

        mainActivityAnalytics.setCurrentTab(orderNewMenuId)
        binding.bottomNavigation.setSelectedItemId(orderNewMenuId)
    }

    /**
     * Opens the order tab, then starts polling for a priced order button.
     */
    override fun pressOrderButton() = openOrder { pressOrderButtonWhenPriced() }

    // The form's or the panel's order button, once the order tab shows it with the order's price (the form has then
    // read the order and who orders it); until then it is tried again every 500 ms while the screen lives.
    private fun pressOrderButtonWhenPriced() {
        // bCreateOrder is looked up before bOrder, and the first one found wins. A hidden button,
        // a button still loading, or one with an empty price title makes it wait another 500 ms.
        val button = listOf(R.id.bCreateOrder, R.id.bOrder).firstNotNullOfOrNull { findViewById<PriceTextAccentButton>(it) }
        if (button?.isShown == true && !button.isLoading() && !button.priceTitleText.isNullOrEmpty()) button.callbacks?.onButtonClick()
        else if (isAlive) binding.root.postDelayed(::pressOrderButtonWhenPriced, 500L)
    }

    /**
     * Despite the parameter's name, true shows both the action bar and its background view, and
     * false hides both.
     */
    override fun setToolbarVisible(isTransparent: Boolean) {
        if (isTransparent) {
            supportActionBar?.show()
            binding.toolbarLayout.toolbarBackground.show()
        } else {
            supportActionBar?.hide()
            binding.toolbarLayout.toolbarBackground.hide()
        }
    }

    override fun getToolbarHeight(): Int {
        // measuredHeight is 0 until the toolbar has been measured once.
        return binding.toolbarLayout.root.measuredHeight
    }

    override fun setBottomNavigationVisible(navigationVisible: Boolean, animated: Boolean) {
        // Cancelling first stops a running show or hide from overriding this call. Showing waits
        // 350 ms and then animates for 250 ms; hiding starts at once and slides the bar down by
        // its own height. Visibility never changes, so a hidden bar still takes its place in the
        // layout.
        binding.bottomNavigation.animate().cancel()
        if (animated) {
            if (navigationVisible) {
                binding.bottomNavigation.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(350L)
                    .setDuration(250L)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .start()
            } else {
                binding.bottomNavigation.animate()
                    .alpha(0f)
                    .translationY(binding.bottomNavigation.measuredHeight.toFloat())
                    .setStartDelay(0L)
                    .setDuration(250L)
                    .setInterpolator(FastOutLinearInInterpolator())
                    .start()
            }
        } else {
            binding.bottomNavigation.alpha = if (navigationVisible) 1f else 0f
            binding.bottomNavigation.translationY = if (navigationVisible) 0f else binding.bottomNavigation.measuredHeight.toFloat()
        }
    }

    override fun setToolbarBackgroundAlpha(alpha: Float) {
        binding.toolbarLayout.toolbarBackground.alpha = alpha
    }

    override fun setToolbarTitle(tripName: CharSequence?) {
        binding.toolbarLayout.toolbar.setTitle(tripName)
    }

    /**
     * After sign-in, analytics gets the fresh user, and the presenter reloads its data and
     * re-emits its state.
     */
    override fun onAuthCompleted() {
        super.onAuthCompleted()
        hideLoading()
        mainActivityAnalytics.trackUserInfo(
            this,
            session.user,
            session.profile?.accountId,
            session.loginFlags?.isNewUser
        )
        mainPresenter.refresh()
        mainPresenter.updateState()
    }

    override fun relogin() {
        // NEW_TASK together with CLEAR_TASK removes this activity and everything else in its task
        // before login opens.
        LoginActivity.start(
            this, LoginActivity.createIntent(
                this,
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        )
    }

    override fun openNotifications() {
        startActivity(createIntent(NotificationsActivity::class.java))
    }

    override fun menuItemClick(itemId: Int) {
        // Every click is reported first; ids not listed in the when below are only tracked.
        mainActivityAnalytics.trackMenuItemClick(itemId)
        when (itemId) {
            R.id.preferences -> preferencesLauncher?.launch(
                Intent(
                    this,
                    PreferencesActivity::class.java
                )
            )
            R.id.about -> startActivity(createIntent(AboutActivity::class.java))
            R.id.feedback -> startActivity(createIntent(FeedBackActivity::class.java))
            R.id.notifications -> startActivity(createIntent(NotificationsActivity::class.java))
            R.id.non_cash -> startActivity(PaymentAccountActivity.ownedPaymentIntent(this, true))
            R.id.promocode -> {
                openPromoCode()
            }
            R.id.shared_inter -> {
                JointTripActivity.launch(
                    this,
                    JointTripActivity.createIntent(this, null, null)
                )
            }
            // The share text is fetched in a coroutine from the remote string under the share key,
            // with the local string as the fallback. A null result shares nothing.
            R.id.share -> launch {
                val link = shareLinkProvider.createLink(
                    ResourceKeys.keyOf(R.string.share_string),
                    getString(R.string.share_string)
                )
                if (link != null) {
                    shareText(link, getString(R.string.app_name_long))
                }
            }
            R.id.exit -> {
                // Stops the tracking service, finishes, and then kills this process, so nothing in
                // it keeps running afterwards.
                val trackingService = TrackingService
                trackingService.stop(applicationContext)
                finish()
                Process.killProcess(Process.myPid())
            }
        }
    }

    override fun selectCity(denyClose: Boolean) {
        mainActivityAnalytics.trackCitySelectionOpened()
        // "DENY_CLOSE" passes through whether the city list may be closed without a choice;
        // "CHANGE_CITY" is always true from here.
        startActivity(createIntent(
            CitiesActivity::class.java,
            "DENY_CLOSE" to denyClose,
            "CHANGE_CITY" to true
        ))
    }

    override fun onCityDetected(city: City, showCityDialog: Boolean) {
        mainActivityAnalytics.trackCityDetected(session.user, city, showCityDialog)
        // Without a dialog, the detected city is confirmed at once, behind a loading message.
        if (!showCityDialog) {
            showLoading(getString(R.string.SelectingCity))
            mainPresenter.confirmCity()
        } else {
            // -10 identifies this city dialog. Its positive button confirms the detected city,
            // negative clears it, and neutral clears it and opens the city list.
            showDialog(
                this,
                null,
                String.format(getString(R.string.your_location), city.name),
                false,
                getString(R.string.Ok),
                getString(R.string.Cancel),
                getString(R.string.other_city),
                -10
            )
        }
    }

    /**
     * The request code is ignored. An optional "message" extra is shown, and the screen then
     * returns to the menu destination.
     */
    override fun onScreenResult(requestCode: Int?, data: Intent?) {
        data?.getStringExtra("message")?.let { message ->
            showMessage(message)
        }
        if (isAlive) {
            findNavController(R.id.fragment_container).navigate(menuMenuId)
        }
    }

    override fun onLinkClick(item: LinkItem) {
        mainActivityAnalytics.trackLinkClick(this, item)
        // Links that do not open in the app go outside; in-app ones open the web view destination
        // with the URL under "web_url".
        if (!item.openInApp) {
            openLinkItem(item)
        } else {
            if (!isAlive) return
            findNavController(R.id.fragment_container).navigate(webviewMenuId, bundleOf(
                "web_url" to item.url
            ))
        }
    }

    override fun onExternalLink(item: LinkItem) {
        openLinkItem(item)
    }

    // The web view destination's callbacks: its result and close return to the menu like other screens
    override fun onFinishWithResult(resultCode: Int?, resultIntent: Intent?) = onScreenResult(resultCode, resultIntent)

    override fun closeScreen() = onScreenResult(null, null)

    override fun openLink(linkItem: LinkItem) {
        openLinkItem(linkItem)
    }

    override fun onUpdateAvailable(message: String, link: String): Boolean {
        // The snackbar's action opens the update link. The method returns true even when the
        // snackbar was not shown because the activity is no longer alive.
        showSnackbar(
            message,
            getString(R.string.open_update_link)
        ) {
            openLink(link)
        }
        return true
    }

    override fun onNeutralClick(appExistsStatus: Int) {
        super.onNeutralClick(appExistsStatus)
        mainActivityAnalytics.trackDialogNeutral(session.user, session.profile?.city?.id, appExistsStatus)
        // For the city dialog (-10), the neutral button clears the city and opens the city list.
        if (appExistsStatus == -10) {
            session.clearCity()
            startActivity(createIntent(CitiesActivity::class.java))
        }
    }

    /**
     * Public so that other code can ask for a reload; render also calls it for any state it has no
     * branch for.
     */
    fun reloadData() {
        mainPresenter.loadData(this)
    }

    override fun onPositiveClick(appExistsStatus: Int) {
        super.onPositiveClick(appExistsStatus)
        mainActivityAnalytics.trackDialogPositive(session.user, session.profile?.city?.id, appExistsStatus)
        // -10 is the city dialog: confirm the detected city. -13 is the exit dialog shown by
        // onBackPressed: finish the activity. Other ids are only tracked.
        when (appExistsStatus) {
            -10 -> {
                showLoading(getString(R.string.SelectingCity))
                mainPresenter.confirmCity()
            }
            -13 -> {
                mainActivityAnalytics.trackExitConfirmed()
                finish()
            }
        }
    }

    override fun onNegativeClick(appExistsStatus: Int) {
        super.onNegativeClick(appExistsStatus)
        mainActivityAnalytics.trackDialogNegative(session.user, session.profile?.city?.id, appExistsStatus)
        // Only the city dialog (-10) reacts to its negative button, by clearing the city; the exit
        // dialog's "No" just closes it.
        when (appExistsStatus) {
            -10 -> {
                session.clearCity()
            }
        }
    }

    /**
     * The parameter, whatever its name, is passed to analytics in the place of the dialog id, like
     * the other dialog handlers.
     */
    override fun onCancelled(cityIds: Int) {
        super.onCancelled(cityIds)
        mainActivityAnalytics.trackDialogCancel(session.user, session.profile?.city?.id, cityIds)
    }

    fun isHomeAsUpEnabled(): Boolean {
        return false
    }

    override fun createSnackbar(message: String, duration: Int): Snackbar? {
        // The snackbar is anchored to the bottom navigation so it appears above the bar; when the
        // factory returns null, the base class builds one instead.
        return SnackbarFactory.create(
            binding.bottomNavigation,
            message,
            duration
        ) ?: super.createSnackbar(message, duration)
    }

    override fun openRide(rideId: Long) {
        tripLauncher?.let { launcher ->
            val intent = Intent(this, TripActivity::class.java)
            // REORDER_TO_FRONT brings an existing TripActivity forward instead of stacking a new
            // one; the bottom sheet is asked to open collapsed.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("ride_id", rideId)
            intent.putExtra("collapse_bottom_sheet", true)
            launcher.launch(intent)
        }
    }

    override fun editItem(id: Long, type: Int) {
        // Type 0 edits a favorite trip, and types 1 and 2 edit a favorite address; any other type
        // is ignored.
        if (type == 0) {
            startActivity(EditTripActivity.favoriteIntent(this, id))
        } else if (type == 1 || type == 2) {
            startActivity(EditFavoriteAddressActivity.createIntent(this, id))
        }
    }

    override fun render(state: MainState) {
        // In the new order flow, Expanded shows the bar (only when the state asks for it) and
        // Collapsed hides it. Loading blocks touches and shows the progress view. RideCreated
        // opens the trip screen, after a countdown when its delay is positive. Any other state
        // resets loading and touches and reloads the data.
        if (state is MainState.Expanded) {
            if (mainPresenter.isNewOrderFlow() && state.navigationVisible) {
                setBottomNavigationVisible(navigationVisible = true, animated = true)
            }
        } else if (state is MainState.Collapsed) {
            if (mainPresenter.isNewOrderFlow()) {
                setBottomNavigationVisible(navigationVisible = false, animated = true)
            }
        } else if (state is MainState.Loading) {
            setInteractionEnabled(false)
            showLoading(null)
        } else if (state is MainState.RideCreated) {
            // A missing order becomes -1, which only hides the loading view. Touches are enabled
            // again in every RideCreated case.
            val orderId = state.order?.id ?: -1L
            val estimation = state.delay
            if (orderId != -1L) {
                if (estimation > 0L) {
                    // The countdown's images come from the picture cache by location id, in the
                    // primary size. The trip screen opens when the countdown ends, provided the
                    // activity is still alive, and keeps the state's collapse flag.
                    binding.progressLayout.progress.startCountdown(state.getImages(this) { locationId -> pictureCache.getPicture(locationId, PictureType.PRIMARY) }, estimation) {
                        if (isAlive) {
                            openTripScreen(orderId, state.collapseBottomSheet)
                        }
                    }
                } else {
                    openTripScreen(orderId)
                }
            } else {
                hideLoading()
            }
            setInteractionEnabled(true)
        } else {
            hideLoading()
            setInteractionEnabled(true)
            reloadData()
        }
    }

    // The order form's end: a placed trip opens its screen.
    override fun onOrderCreated(result: OrderCreateResult?) {
        (result as? OrderCreateResult.Success)?.orderId?.let { openTripScreen(it) }
    }

    // The order panel's end: a booked order (its id, -1 without one) opens its trip's screen.
    override fun onAction(orderState: OrderState?) {
        (orderState as? OrderState.Booked)?.getOrder()?.id?.takeIf { it != -1L }?.let { openTripScreen(it) }
    }

    override fun showTripsBadge(count: Int) {
        // The trips badge sits on the second menu item and is visible only while the count is
        // above 0.
        val item = binding.bottomNavigation.menu.getItem(1)
        updateBadge(item, count > 0, count)
    }

    override fun showMenuBadge(visible: Boolean, count: Int) {
        // The menu badge sits on the fourth menu item; its visibility is given separately from the
        // count.
        val item = binding.bottomNavigation.menu.getItem(3)
        updateBadge(item, visible, count)
    }

    override fun showMenu() {
        if (isAlive) {
            findNavController(R.id.fragment_container).navigate(menuMenuId)
        }
    }

    override fun setViewListeners() {
        super.setViewListeners()
        // The toolbar's city label opens the city list.
        binding.toolbarLayout.city.setOnClickListener(::openCities)
    }

    override fun initViews() {
        super.initViews()
        // isEnabled doubles as the banner's "shown" flag for setBannerVisible, so it starts false
        // while the banner is hidden.
        binding.trackingBanner.isEnabled = false
        binding.trackingBanner.setOnClickListener(::onBannerClicked)
        val behavior = (binding.bottomNavigation.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
        // The snackbar behavior is only changed when the bottom bar's behavior is
        // BottomAnchorSnackBarBehavior. It is set back on the layout params and a layout is
        // requested so the anchoring takes effect.
        if (behavior is BottomAnchorSnackBarBehavior) {
            behavior.setAnchored(true)
            (binding.bottomNavigation.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = behavior
            binding.bottomNavigation.requestLayout()
        }
        FontManager.setMedium(binding.trackingBannerText)
        FontManager.setMedium(binding.toolbarLayout.city)
        FontManager.applyToNavigation(binding.bottomNavigation)
    }

    override fun showCity(orderCalculatorVisible: Boolean, selectedCity: City) {
        // The city label is visible only while the order calculator is; its text is always
        // updated.
        binding.toolbarLayout.city.showIf(orderCalculatorVisible)
        binding.toolbarLayout.city.text = selectedCity.name
    }

    override fun openProfile() {
        mainActivityAnalytics.trackProfileClick()
        startActivity(createIntent(ProfileActivity::class.java))
    }

    override fun startTripActivity(extras: Bundle?) {
        // Any extras given are copied onto the intent as they are; without a launcher nothing
        // starts.
        tripLauncher?.let { launcher ->
            val intent = Intent(this, TripActivity::class.java)
            extras?.let { intent.putExtras(it) }
            launcher.launch(intent)
        }
    }

    override fun openFavorites() {
        if (!isAlive) return
        // Like openTrips, this only selects the item and relies on the item-selected listener to
        // navigate.
        if (binding.bottomNavigation.selectedItemId == favoritesMenuId || supportFragmentManager.isStateSaved) return

        mainActivityAnalytics.setCurrentTab(favoritesMenuId)
        binding.bottomNavigation.setSelectedItemId(favoritesMenuId)
    }

    override fun onAddClick(from: Int) {
        // The address add button creates a new favorite address; any other source creates a new
        // favorite trip.
        val intent = when (from) {
            R.id.fab_add_address -> {
                EditFavoriteAddressActivity.createIntent(this, null)
            }
            else -> {
                EditTripActivity.favoriteIntent(this, null)
            }
        }
        startActivity(intent)
    }

    override fun close() {
        // finishAffinity finishes this activity and every activity below it in the task with the
        // same affinity.
        androidx.core.app.ActivityCompat.finishAffinity(this)
    }

    /**
     * Tints the order tab's icon with the accent colors. It then binds a FragmentNavigator to the
     * host fragment's child fragment manager, inflates the graph with a start destination that
     * depends on the order flow, and connects the bar. The listener set after
     * setupWithNavController replaces the one NavigationUI installed, so every tab change goes
     * through the steps below.
     */
    private fun setupNavigation(selectedItemId: Int?) {
        val navView = binding.bottomNavigation.menuView as? NavigationBarMenuView
        navView?.findItemView(R.id.navigation_order_new)?.apply {
            setIconTintList(ContextCompat.getColorStateList(this@MainActivityV2, R.color.nav_icon_accent))
        }

        val navController = findNavController(R.id.fragment_container)
        // The !! requires the container fragment to exist once the content view is set; otherwise
        // this throws.
        val mainFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        navController.navigatorProvider.addNavigator(FragmentNavigator(this, mainFragment.childFragmentManager, R.id.fragment_container))
        val navGraph = navController.navInflater.inflate(R.navigation.main_nav_graph)
        val startDestinationId = if (mainPresenter.isNewOrderFlow()) orderNewMenuId else orderServiceMenuId
        navGraph.setStartDestination(startDestinationId)
        navController.setGraph(navGraph)

        NavigationUI.setupWithNavController(binding.bottomNavigation, navController)
        binding.bottomNavigation.setOnItemSelectedListener {
            if (!isAlive) return@setOnItemSelectedListener true

            // Reselecting the current tab returns true and does nothing.
            if (binding.bottomNavigation.selectedItemId == it.itemId) return@setOnItemSelectedListener true

            var isTransactionStarted = false
            val navHostFragmentActivity = mainFragment.childFragmentManager.primaryNavigationFragment
            // When leaving the order panel, its panel is hidden first and the actual tab switch is
            // deferred until afterwards.
            if (navHostFragmentActivity is OrderPanelFragment && it.itemId != orderNewMenuId) {
                navHostFragmentActivity.hidePanel()
                isTransactionStarted = true
            }

            // Pops the current destination and navigates to the tab's destination. In the older
            // flow, the order-new tab leads to the order-service destination instead.
            val changeFragment = Runnable changeFragment@{
                if (!isAlive) return@changeFragment
                mainActivityAnalytics.trackTabSelected(it.itemId)
                applyInsetsForItem(it.itemId)

                if (navController.currentDestination != null) {
                    navController.popBackStack()
                }

                if (!mainPresenter.isNewOrderFlow() && it.itemId == orderNewMenuId) {
                    navController.navigate(orderServiceMenuId)
                } else {
                    navController.navigate(it.itemId)
                }
            }

            // The tab is switched only after the order panel has finished its own transaction
            if (isTransactionStarted) {
                binding.bottomNavigation.post {
                    // If the state was saved in the meantime, the switch waits for the next
                    // ON_START, so that no fragment transaction runs after onSaveInstanceState.
                    if (supportFragmentManager.isStateSaved) {
                        doOnLifecycleEvent(Lifecycle.Event.ON_START, true) {
                            changeFragment.run()
                        }
                    } else {
                        changeFragment.run()
                    }
                }
            } else {
                changeFragment.run()
            }

            true
        }
        // Selecting the restored id goes through the listener above, like a tap would.
        selectedItemId?.let {
            binding.bottomNavigation.selectedItemId = it
        }

        applyInsetsForItem(
            binding.bottomNavigation.selectedItemId
        )
    }

    /**
     * A positive count is shown as a number of at most two characters in white. With visible but
     * no count, the badge shows without a number. Not visible hides it but keeps the badge.
     */
    private fun updateBadge(menuItem: MenuItem, visible: Boolean, count: Int) {
        val badgeDrawable = binding.bottomNavigation.getOrCreateBadge(menuItem.itemId)
        if (visible) {
            if (count > 0) {
                badgeDrawable.setNumber(count)
                badgeDrawable.setMaxCharacterCount(2)
                badgeDrawable.setBadgeTextColor(ContextCompat.getColor(this, R.color.WhiteColor))
            }
            badgeDrawable.setBackgroundColor(ContextCompat.getColor(this, R.color.badge_color))
            badgeDrawable.setVisible(true)
        } else {
            badgeDrawable.setVisible(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to each child fragment of the navigation host, so fragments that
        // started activities through the old API receive them.
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.apply {
            childFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
        }
    }

    override fun onBackPressed() {
        // The host must hold at least one child fragment. A FlagHolder whose flag is not set keeps
        // the back press for itself, and this method returns.
        val mainFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        val navHostFragment = mainFragment.childFragmentManager.fragments[0]
        val shouldProcessBackDefault = if (navHostFragment is FlagHolder) {
            navHostFragment.isFlagSet()
        } else true

        if (!shouldProcessBackDefault) return

        val navController = findNavController(R.id.fragment_container)
        // Back first returns to the order tab from any other tab. In the new flow, the
        // order-service screen goes back to order-new. An empty order then exits. A filled one
        // asks for confirmation with dialog -13.
        if (binding.bottomNavigation.selectedItemId != orderNewMenuId) {
            openOrder()
        } else if (navHostFragment is OrderServiceFragment && mainPresenter.isNewOrderFlow()) {
            navController.navigate(orderNewMenuId)
        } else if (mainPresenter.isOrderEmpty()) {
            mainActivityAnalytics.trackExit()
            finish()
        } else {
            mainActivityAnalytics.trackExitDialogShown()
            showDialog(
                0,
                R.string.filled_addresses_dialog_message,
                true,
                R.string.Yes,
                R.string.No,
                0,
                -13
            )
        }
    }

    private fun unregisterAppsFlyerListener() {
        if (AppConfig.instance.appsFlyerKey.isNotEmpty()
            && mainPresenter.isAppsFlyerEnabled()
        ) {
            AppsFlyerLib.getInstance().unregisterConversionListener()
        }
    }

    private fun applyInsetsForItem(selectedItemId: Int?) {
        if (mainPresenter.isNewOrderFlow()) {
            // In the new flow, the toolbar is pushed below the status bar by its height and is
            // hidden on the order-new tab. The older flow always shows it.
            InsetsHelper.doOnStatusBarHeight(this, binding.root) { statusBarHeight ->
                binding.toolbarLayout.root.setMarginTop(statusBarHeight)
                if (selectedItemId == orderNewMenuId) {
                    binding.toolbarLayout.root.hide()
                } else {
                    binding.toolbarLayout.root.show()
                }
            }
        } else {
            binding.toolbarLayout.root.show()
        }
    }

    private fun openCities(view: View) {
        startActivity(createIntent(CitiesActivity::class.java))
    }

    /**
     * The trips tab and the trip activity open only while the activity is resumed. In every case,
     * the loading view is hidden 1500 ms later unless the activity is finishing.
     */
    private fun openTripScreen(rideId: Long, collapseBottomSheet: Boolean = false) {
        if (isScreenVisible()) {
            openTrips()
            // "ride_created" is always true from this path, unlike openRide, which sends only the
            // ride id and the collapse flag.
            val intent = bundleOf(
                "ride_id" to rideId,
                "ride_created" to true,
                "collapse_bottom_sheet" to collapseBottomSheet
            )
            startTripActivity(intent)
        }

        HandlerExtension.postDelayed({
            resumeIfAlive()
        }, 1500L)
    }

    private fun setBannerVisible(visible: Boolean) {
        if (visible) {
            // Already shown returns at once, and so does already hidden below, so repeated calls
            // do not restart the animation.
            if (binding.trackingBanner.isEnabled) return
            binding.trackingBanner.isEnabled = true
            binding.trackingBanner.visibility = View.VISIBLE
            // measure(0, 0) passes UNSPECIFIED specs, which gives the banner's natural height as
            // the animation's target.
            binding.trackingBanner.measure(0, 0)
            heightAnimator?.cancel()
            heightAnimator = ValueAnimator.ofInt(0, binding.trackingBanner.measuredHeight).apply {
                duration = 250L
                addUpdateListener {
                    val h = it.animatedValue as Int
                    binding.trackingBanner.layoutParams.height = h
                    binding.trackingBanner.requestLayout()
                }
            }

            // The height starts at 0 before the animation begins, so the banner grows from nothing
            // over 250 ms.
            binding.trackingBanner.layoutParams.height = 0
            binding.trackingBanner.requestLayout()
            heightAnimator?.start()
        } else {
            if (!binding.trackingBanner.isEnabled) return
            binding.trackingBanner.isEnabled = false
            heightAnimator?.cancel()
            // Shrinks from the last measured height to 0. On end, the banner becomes GONE and its
            // height goes back to WRAP_CONTENT, so the next show can measure it again.
            heightAnimator = ValueAnimator.ofInt(binding.trackingBanner.measuredHeight, 0).apply {
                duration = 250L
                addUpdateListener {
                    val h = it.animatedValue as Int
                    binding.trackingBanner.layoutParams.height = h
                    binding.trackingBanner.requestLayout()
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.trackingBanner.visibility = View.GONE
                        binding.trackingBanner.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        binding.trackingBanner.requestLayout()
                    }
                })
            }
            heightAnimator?.start()
        }
    }

    /** The session as this screen reads it, over the base's authManager. */
    private val session: MainSession
        get() = MainSession(authManager)

    /** Share texts: the remote text under the key, else the given one. */
    private val shareLinkProvider = object {
        // Returns the remote string stored under the key, with the given text as the fallback; the
        // result may still be null, which the share action checks.
        suspend fun createLink(key: String, default: String): String? = remoteStringManager.fetchRemoteString(key, default)
    }

    /** The promo code lives in the premium program destination, over the menu tab. */
    private fun openPromoCode() {
        if (!isAlive) return
        // Navigates on top of whatever destination is current, without changing the selected tab.
        findNavController(R.id.fragment_container).navigate(premiumMenuId)
    }

    /** In-app links were sent to the web view destination already; this opens the others outside. */
    private fun openLinkItem(item: LinkItem) {
        // A link without a URL does nothing.
        item.url?.let { openLink(it) }
    }

    private fun openLink(url: String) {
        openUrl(url)
    }

    private fun showSnackbar(message: String, action: String, onAction: () -> Unit) {
        if (!isAlive) return
        // The action runs onAction when tapped; if no snackbar can be created, nothing is shown.
        createSnackbar(message, Snackbar.LENGTH_LONG)?.setAction(action) { onAction() }?.show()
    }

    /**
     * Only RESUMED counts, so a started but paused screen is not visible here.
     */
    private fun isScreenVisible(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /** While a ride is being created the screen takes no touches. */
    private fun setInteractionEnabled(enabled: Boolean) {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until it is cleared again.
        if (enabled) window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        else window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    companion object
}

/** The signed-in account, its login answer and flags, as the main screen reads them. */
private class MainSession(private val auth: AppController) {
    val user: User?
        get() = auth.account
    /**
     * Null until there is an auth result. The account id is that result's user id, and the city is
     * the chosen city, which clearCity resets.
     */
    val profile: Profile?
        get() = auth.authResult?.let { Profile(it.userId, it.city) }
    val loginFlags: LoginResponseFlags?
        get() = auth.loginFlags
    /**
     * True once the controller reports the user as authorized; onStart then hides the loading
     * view.
     */
    val isReady: Boolean
        get() = auth.isAuthorized

    /** Forgets the chosen city, so the city list asks again. */
    fun clearCity() = auth.changeCity(null, false)

    /**
     * Only the two values this screen reads from the auth result: the account id and the city.
     */
    class Profile(val accountId: Long?, val city: City?)
}
