/*
 * Drives a side-menu screen that shows the user's sign-in state, a collapsible profile header,
 * fixed navigation rows with count badges, server-supplied link rows, one header notification and
 * a wallet card or wallet sign-up banner. The binding is inflated in onCreateView, and initViews
 * then subscribes to the view model's LiveData streams, each of which shows, hides or fills one
 * area of the screen. Clicks are passed to analytics, to the view model and to the host activity,
 * which is cast to MenuListener or LinksListener. Two result launchers registered in onAttach
 * chain onboarding into wallet creation. The header behaviour is a fragment field, so its stored
 * heights carry over when the view is rebuilt.
 */
package com.priravik.priravik.feature.main.menu

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.kaspro.CreateKasproWalletActivity
import com.priravik.priravik.feature.kaspro.KasproWalletTopUpFragment
import com.priravik.priravik.feature.kaspro.WalletInfoDialog
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.feature.notifications.NotificationsAdapter
import com.priravik.priravik.feature.onboarding.OnboardingActivity
import com.priravik.priravik.feature.onboarding.OnboardingResult
import com.priravik.priravik.struct.DialogButton
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.OnboardingConfig
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.kaspro.KasproAccount
import com.priravik.priravik.struct.login.HeaderNotification
import com.priravik.priravik.ui.behavior.MenuHeaderBehavior
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.fromHtml
import app.account.storage.PictureType
import app.analytics.EventContract
import app.analytics.KasproAnalytics
import links.LinksListener
import menu.MenuListener
import ui.SeekControl
import app.binding.DynamicMenuItemBinding
import databinding.MenuFragmentBinding
import app.extensions.BooleanUtils
import app.extensions.EventTracker
import app.extensions.ViewUtils
import app.extensions.setTextFrom
import app.ui.FontManager
import app.extensions.hideKeyboard
import app.model.ErrorData
import app.model.MenuState
import utils.dpToPx
import utils.SnackbarFactory
import utils.ThreadUtils
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * FlagHolder is answered with a constant true, so this fragment always reports its flag as set.
 */
class MenuFragment : HiltMenuFragment(), FlagHolder {

    /**
     * Created once in setupHeaderBehavior and then reused; its saved and expanded heights decide
     * the header's height when the view is built and when the sign-in state flips.
     */
    private var headerBehavior: MenuHeaderBehavior? = null

    /**
     * Both launchers are nullable because they exist only between onAttach and onDetach. Every
     * launch goes through ?. so it is skipped outside that window.
     */
    private var createWalletLauncher: ActivityResultLauncher<Intent>? = null
    private var onboardingLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Holds the birthday warning currently on screen, so that a new profileRequiredLive value can
     * dismiss it before another one is shown.
     */
    private var birthdaySnackbar: Snackbar? = null

    @Inject
    lateinit var menuAnalytics: EventContract

    @Inject
    lateinit var kasproAnalytics: KasproAnalytics

    /**
     * Assigned in onCreateView. Anything that reads binding earlier, makeSnackbar included, fails
     * because the lateinit property is not yet set.
     */
    private lateinit var binding: MenuFragmentBinding

    private val viewModel: MenuViewModel by viewModels()

    override fun isFlagSet(): Boolean = true

    /**
     * Snackbars are anchored to the call-center view through SnackbarFactory. If the factory
     * returns null, the base class builds the snackbar instead.
     */
    override fun makeSnackbar(message: String, duration: Int): Snackbar {
        val result = SnackbarFactory.create(binding.callCenter, message, duration)
        if (result != null) {
            return result
        }
        return super.makeSnackbar(message, duration)
    }

    /**
     * Login data is refreshed every time the menu opens, not only when the view is first created.
     */
    override fun onMenuOpened() {
        super.onMenuOpened()
        viewModel.refreshLogin()
    }

    /**
     * The launchers are registered here, before any click handler can use them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A completed or skipped onboarding continues straight into wallet creation; any other
        // result code ends the flow. createWalletLauncher is assigned a few lines below, but it is
        // set by the time this callback runs.
        onboardingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultCode = result.resultCode
            if (resultCode == OnboardingResult.Completed.code || resultCode == OnboardingResult.Skipped.code) {
                createWalletLauncher?.launch(CreateKasproWalletActivity.newIntent(requireContext()))
            }
        }
        createWalletLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.resultCode
        }
    }

    /**
     * Order matters: initViews and setViewListeners both read binding, so inflation must come
     * first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = MenuFragmentBinding.inflate(inflater, container, false)
        initViews()
        setViewListeners()
        // The view model observes the view's lifecycle, not the fragment's, so each rebuilt view
        // adds it again for that view's lifetime.
        viewLifecycleOwner.lifecycle.addObserver(viewModel)
        return binding.root
    }

    /**
     * Unregistering here pairs with the registration in onAttach, and the ?. calls tolerate
     * launchers that were never created.
     */
    override fun onDetach() {
        super.onDetach()
        onboardingLauncher?.unregister()
        createWalletLauncher?.unregister()
    }

    override fun initViews() {
        super.initViews()
        setupInsets()
        setupHeaderBehavior()
        // The share icon takes the carrier label's text colour at alpha 77 out of 255, i.e. about
        // 30 % opacity.
        tintIcon(binding.headerIcon, binding.carrierText.currentTextColor)

        FontManager.setRegular(binding.subtitle, binding.fillProfile)
        FontManager.setMedium(binding.title)
        FontManager.setMedium(
            binding.carrierText,
            binding.preferencesText,
            binding.about,
            binding.feedback,
            binding.callCenterText,
            binding.historyText,
            binding.nonCashText,
            binding.promocodeText,
            binding.notificationsText,
            binding.shareText
        )

        // The value is read as a loading flag. true swaps the header and list for the loader;
        // false or null brings them back and hides the progress.
        viewModel.loggedInLive.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) {
                ViewUtils.hide(binding.header)
                ViewUtils.hide(binding.scrollView)
                ViewUtils.show(binding.loading.loader)
            } else {
                ViewUtils.show(binding.header)
                ViewUtils.show(binding.scrollView)
                binding.loading.loader.hideProgress(requireActivity())
            }
        }

        // The value is captured before observing, so the first emission counts as a change only if
        // it differs from this snapshot. For example, if the snapshot is true and the first
        // emission is true, stateChanged is false; a later false then counts as a change.
        var oldAuthorizedState = viewModel.userInfoLive.value
        viewModel.userInfoLive.distinctUntilChanged().observe(viewLifecycleOwner) { authorized ->
            val stateChanged = oldAuthorizedState != authorized
            oldAuthorizedState = authorized
            // Being signed in only reveals profileInfo, since the title and subtitle come from
            // authDataLive. false and null both reset the texts to the sign-in prompt and hide the
            // profile parts.
            if (authorized == true) {
                ViewUtils.show(binding.profileInfo)
            } else {
                binding.subtitle.setText(R.string.auth_for_order)
                binding.title.setText(R.string.do_auth_caps)
                ViewUtils.hide(binding.profileInfo)
                ViewUtils.hide(binding.fillProfile)
            }
            if (stateChanged) {
                // On a real sign-in change, the header is reset to its expanded height and the
                // list is scrolled to the top. A zero or missing expanded height leaves the header
                // as it is.
                if ((headerBehavior?.expandedHeight() ?: 0) > 0) {
                    binding.header.layoutParams.height = headerBehavior?.expandedHeight() ?: 0
                    binding.header.requestLayout()
                    binding.scrollView.scrollTo(0, 0)
                }
            }
        }

        // A null pair is ignored. The pair is applied only while userInfoLive is true, and it is
        // not replayed if sign-in turns true later, so the title updates only on the next
        // emission. An empty second value hides the subtitle and shows the fill-profile prompt
        // instead.
        viewModel.authDataLive.observe(viewLifecycleOwner) { info -> info ?: return@observe
            if (BooleanUtils.isTrue(viewModel.userInfoLive.value)) {
                binding.title.setText(info.first)
                if (info.second.isNotEmpty()) {
                    binding.subtitle.setText(info.second)
                    ViewUtils.show(binding.subtitle)
                    ViewUtils.hide(binding.fillProfile)
                } else {
                    ViewUtils.hide(binding.subtitle)
                    ViewUtils.show(binding.fillProfile)
                    binding.fillProfile.setText(R.string.fill_profile)
                }
            }
        }

        viewModel.headerNotificationLive.observe(viewLifecycleOwner) { notification ->
            showHeaderNotification(notification)
        }

        // In this visibility group, null is treated like false and collapses the view with GONE.
        viewModel.shareVisibleLive.observe(viewLifecycleOwner) { visible ->
            ViewUtils.setVisibleOrGone(binding.headerIcon, visible == true)
        }

        viewModel.visibleBadgeLive.observe(viewLifecycleOwner) { visible ->
            ViewUtils.setVisibleOrGone(binding.carrier, visible == true)
        }

        viewModel.needsSetupLive.observe(viewLifecycleOwner) { visible ->
            ViewUtils.setVisibleOrGone(binding.notifications, visible == true)
        }

        viewModel.hasFlagsLive.observe(viewLifecycleOwner) { visible ->
            ViewUtils.setVisibleOrGone(binding.preferences, visible == true)
        }

        // The value is used as a call-center number. The row is shown only for a non-empty value,
        // and the click listener is replaced on every emission so that it always dials the latest
        // number. A failed open shows the generic error snackbar.
        viewModel.headerTitleLive.observe(viewLifecycleOwner) { callCenterNumber ->
            ViewUtils.setVisibleOrGone(binding.callCenter, !callCenterNumber.isNullOrEmpty())
            binding.callCenter.setOnClickListener {
                menuAnalytics.trackClick()
                val context = requireContext()
                if (EventTracker.tryOpen(context, callCenterNumber).exceptionOrNull() != null) {
                    showSnackbar(getString(R.string.ProgramErrorMsg), -1)
                }
            }
        }

        // first holds the link items and second holds the menu state, which supplies their badges.
        // A null pair leaves the current rows untouched.
        viewModel.linkItemsLive.observe(viewLifecycleOwner) { pair ->
            pair?.let { showDynamicLinks(it.first, it.second) }
        }
        // Each count stream feeds updateBadge; null clears the badge, and the rules there map the
        // number to its label.
        viewModel.feedbackCountLive.observe(viewLifecycleOwner) { count ->
            updateBadge(binding.badgeContainerFeedback, count)
        }
        viewModel.nonCashCountLive.observe(viewLifecycleOwner) { count ->
            updateBadge(binding.badgeContainerNonCash, count)
        }
        viewModel.promoCodeCountLive.observe(viewLifecycleOwner) { count ->
            updateBadge(binding.badgeContainerPromocode, count)
        }
        viewModel.notificationCountLive.observe(viewLifecycleOwner) { count ->
            updateBadge(binding.badgeContainerNotifications, count)
        }
        viewModel.inviteCountLive.observe(viewLifecycleOwner) { count ->
            updateBadge(binding.badgeContainerPreferences, count)
        }

        // Starts or stops the refresh spin on the wallet card. It also re-enables the refresh
        // button once loading ends.
        viewModel.kasproLoadingLive.observe(viewLifecycleOwner) { running ->
            setRefreshAnimating(running)
        }
        // A null account hides the whole wallet card. A non-null account rebinds every wallet view
        // and listener.
        viewModel.kasproAccountLive.observe(viewLifecycleOwner) { account ->
            if (account != null) {
                bindKasproAccount(account)
            } else {
                hideWalletContent()
            }
        }
        viewModel.kasproRegistrationLive.observe(viewLifecycleOwner) { banner ->
            if (banner != null) {
                showKasproRegistrationBanner(banner)
            } else {
                hideKasproRegistrationView()
            }
        }

        viewModel.errorMessageLive.observe(viewLifecycleOwner) { message ->
            showSnackbar(message, -1)
        }
        // A null value counts as false, which dismisses any birthday warning on screen.
        viewModel.profileRequiredLive.observe(viewLifecycleOwner) { required ->
            showBirthdayWarning(required == true)
        }
    }

    /**
     * The header opens login or profile, and the nine fixed rows share one listener that tells
     * them apart by view id.
     */
    override fun setViewListeners() {
        super.setViewListeners()
        binding.header.setOnClickListener { view -> onProfileClick(view) }
        val onNavItemClick = View.OnClickListener { view -> onNavItemClick(view) }
        binding.history.setOnClickListener(onNavItemClick)
        binding.nonCash.setOnClickListener(onNavItemClick)
        binding.promocode.setOnClickListener(onNavItemClick)
        binding.notifications.setOnClickListener(onNavItemClick)
        binding.preferences.setOnClickListener(onNavItemClick)
        binding.carrier.setOnClickListener(onNavItemClick)
        binding.share.setOnClickListener(onNavItemClick)
        binding.about.setOnClickListener(onNavItemClick)
        binding.feedback.setOnClickListener(onNavItemClick)
    }

    /**
     * The host is cast to MenuListener without a check. Login opens with the source tag "menu"
     * whenever userInfoLive is not true, which includes null.
     */
    private fun onProfileClick(view: View?) {
        if (!BooleanUtils.isTrue(viewModel.userInfoLive.value)) {
            (activity as MenuListener).openLogin("menu")
        } else {
            (activity as MenuListener).openProfile()
        }
    }

    /**
     * A null view is ignored completely, with no analytics event either.
     */
    private fun onNavItemClick(view: View?) {
        if (view != null) {
            menuAnalytics.trackCount(view.id)
            // The analytics and view-model steps always receive the id. The activity callback is
            // skipped if the host does not implement MenuListener.
            viewModel.onMenuItemClicked(view.id)
            (requireActivity() as? MenuListener)?.menuItemClick(view.id)
        }
    }

    /**
     * The seek control is hidden if the host provides one. In edge-to-edge mode, each inset
     * callback adds the reported top inset to clRoot's current top margin.
     */
    private fun setupInsets() {
        (requireActivity() as? SeekControl)?.setVisible(false)
        if (authPresenter.isEdgeToEdge()) {
            ThreadUtils.onInsetsChanged(requireContext(), binding.root) { insets ->
                val params = binding.clRoot.layoutParams as? ViewGroup.MarginLayoutParams
                ViewUtils.setTopMargin(binding.clRoot, (params?.topMargin ?: 0) + insets)
            }
        }
    }

    /**
     * Only ImageView is tinted, and other views are left unchanged. The colour is applied with
     * SRC_IN at alpha 77, so the icon's shape stays and only its colour changes.
     */
    private fun tintIcon(view: View, color: Int) {
        if (view is ImageView) {
            view.setColorFilter(ColorUtils.setAlphaComponent(color, 77), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * The button is disabled while it spins, which is the flag onWalletRefreshClick checks to
     * ignore repeat taps. clearAnimation runs first so that animations never stack, and passing
     * false simply stops the spin.
     */
    private fun setRefreshAnimating(refreshing: Boolean) {
        val refresh = binding.kasproWallet.refresh
        refresh.isEnabled = !refreshing
        refresh.clearAnimation()
        if (refreshing) {
            val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate)
            refresh.startAnimation(animation)
        }
    }

    /**
     * Any earlier warning is dismissed before deciding, so at most one birthday snackbar from this
     * method is on screen at a time.
     */
    private fun showBirthdayWarning(show: Boolean) {
        birthdaySnackbar?.dismiss()
        birthdaySnackbar = if (show) {
            // The action opens the profile through a header click, but only while isAlive holds.
            showSnackWithAction(getString(R.string.birthday_warning), getString(R.string.open_update_link), { if (isAlive) binding.header.performClick() }, 0)
        } else {
            null
        }
    }

    /**
     * A null or empty list hides the container. Otherwise every row is rebuilt from scratch,
     * because removeAllViews keeps repeated emissions from adding duplicate rows.
     */
    private fun showDynamicLinks(items: List<LinkItem>?, menuState: MenuState?) {
        if (items.isNullOrEmpty()) {
            ViewUtils.hide(binding.dynamicItems)
            return
        }

        ViewUtils.show(binding.dynamicItems)
        binding.dynamicItems.removeAllViews()
        val inflater = LayoutInflater.from(context)
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val linkItem = iterator.next()
            val customUrlBinding = DynamicMenuItemBinding.inflate(inflater, binding.dynamicItems, false)
            customUrlBinding.customUrlText.setText(linkItem.title)
            FontManager.setMedium(customUrlBinding.customUrlText)
            // Links that open outside the app get the external-link icon, tinted like the row text
            // at reduced alpha.
            if (!linkItem.openInApp) {
                ViewUtils.show(customUrlBinding.openInNewIcon)
                tintIcon(customUrlBinding.openInNewIcon, customUrlBinding.customUrlText.currentTextColor)
            } else {
                ViewUtils.hide(customUrlBinding.openInNewIcon)
            }
            // The badge is matched by badge id equal to the link key. A badge with a count hides
            // the external-link icon even for outside links; a badge with a null count clears the
            // badge and keeps its space invisible.
            val badgeItem = menuState?.badges?.firstOrNull { it.id == linkItem.key }
            if (badgeItem != null) {
                updateBadge(customUrlBinding.badgeContainer, badgeItem.count)
                if (badgeItem.count != null) {
                    ViewUtils.hide(customUrlBinding.openInNewIcon)
                }
            }
            // The view model returns a themed copy of the link. A null copy makes the tap do
            // nothing, and a menu event is sent only when the copy has a key.
            customUrlBinding.root.setOnClickListener {
                val themed = viewModel.applyThemeToLink(linkItem)
                if (themed != null) {
                    (activity as LinksListener).onLinkClick(themed)
                    themed.key?.let { key -> viewModel.sendMenuEvent(key) }
                }
            }
            binding.dynamicItems.addView(customUrlBinding.root)
        }
    }

    /**
     * The behaviour object survives view recreation, but each new header has fresh layout params,
     * so it must be attached again on every call.
     */
    private fun setupHeaderBehavior() {
        if (headerBehavior == null) {
            val context = requireContext()
            headerBehavior = MenuHeaderBehavior(context, context.resources.getDimensionPixelSize(R.dimen.toolbar_height))
        }

        (binding.header.layoutParams as CoordinatorLayout.LayoutParams).behavior = headerBehavior
        // For example, savedHeight 0 and expandedHeight 240 give 240. If both are 0, menuContent's
        // top margin is used even when it is 0, and defaultHeight is used only when those params
        // carry no margins.
        headerBehavior?.let { behaviour ->
            // First positive height wins, then the content's top margin, then the default height
            val size = behaviour.savedHeight().takeIf { it > 0 }
                ?: behaviour.expandedHeight().takeIf { it > 0 }
                ?: (binding.menuContent.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: behaviour.defaultHeight()
            binding.header.layoutParams.height = size
            binding.header.requestLayout()
        }
    }

    /**
     * count 1 to 9 shows the digit and above 9 shows "9+", so 12 shows "9+". Zero or a negative
     * count shows empty text in an 8 dp centred dot. null clears the badge and makes the container
     * INVISIBLE, so the row keeps its layout.
     */
    private fun updateBadge(parentView: ViewGroup, count: Int?) {
        if (count != null) {
            val text = if (count in 1..9) count.toString() else if (count > 9) "9+" else ""
            ThreadUtils.setBadge(requireContext(), R.drawable.badge_bottom_nav_bg, parentView, text) { textParams ->
                if (textParams != null) {
                    val width = if (count > 0) textParams.width else requireContext().dpToPx(8)
                    val height = if (count > 0) textParams.height else requireContext().dpToPx(8)
                    FrameLayout.LayoutParams(width, height).apply {
                        gravity = Gravity.CENTER
                        leftMargin = 0
                        topMargin = 0
                        rightMargin = 0
                        bottomMargin = 0
                    }
                } else {
                    null
                }
            }
            parentView.visibility = View.VISIBLE
        } else {
            ThreadUtils.clearBadge(parentView)
            parentView.visibility = View.INVISIBLE
        }
    }

    /**
     * A missing notification or missing message hides the strip. Each call builds a new horizontal
     * layout manager and an adapter over a one-message list.
     */
    private fun showHeaderNotification(headerNotification: HeaderNotification?) {
        val pushMessage = headerNotification?.message
        if (headerNotification == null || pushMessage == null) {
            ViewUtils.hide(binding.headerNotifications)
            return
        }

        ViewUtils.show(binding.headerNotifications)
        binding.headerNotifications.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        val support = binding.headerNotifications
        val context = requireContext()
        val messages = mutableListOf<PushMessage>(pushMessage)
        val listener = object : NotificationsAdapter.Listener {
            // The refresh runs inside launch and is skipped once isAlive is false, so a late
            // change does not reach a destroyed view.
            override fun contentWasChanged() {
                launch {
                    if (isAlive) {
                        binding.headerNotifications.adapter?.notifyDataSetChanged()
                    }
                }
            }

            // The message id, or "" if it has none, is tracked first. The URL is then built with
            // placeholders, a null URL does nothing, and a failed open shows the error snackbar.
            override fun onContentClick() {
                val contentText = headerNotification.message

                menuAnalytics.trackScreen(contentText?.params?.id ?: "")
                val placeholders = viewModel.buildUrlWithPlaceholders(this@MenuFragment.requireContext(), headerNotification.url)
                if (placeholders != null) {
                    val res = EventTracker.openUrl(this@MenuFragment.requireContext(), placeholders, false)
                    if (!res) {
                        showSnackbar(this@MenuFragment.getString(R.string.ProgramErrorMsg), -1)
                    }
                }
            }

            // Every shown message is tracked, with "" used when it has no id.
            override fun onMessageShown(message: PushMessage?) {
                val name = message?.params?.id ?: ""
                menuAnalytics.trackEvent(name)
            }

            override fun onMessageClosed(message: PushMessage?) {}

            // A button with no URL, or an empty one, does nothing. Otherwise it opens its URL and
            // shows the error snackbar on failure.
            override fun onButtonClick(message: PushMessage?, button: DialogButton?) {
                val buttonUrl = button?.url
                if (!buttonUrl.isNullOrEmpty()) {
                    val ok = EventTracker.openUrl(this@MenuFragment.requireContext(), buttonUrl, true)
                    if (!ok) {
                        this@MenuFragment.showSnackbar(this@MenuFragment.getString(R.string.ProgramErrorMsg), -1)
                    }
                }
            }
        }
        val adapter = NotificationsAdapter(context, pictureCache, messages, listener)
        adapter.configure(false, false, false)
        support.adapter = adapter
    }

    /**
     * The cached picture is set only if the cache returns one, so on a cache miss the image view
     * keeps whatever it showed before.
     */
    private fun showKasproRegistrationBanner(banner: ErrorData) {
        kasproAnalytics.trackMenuShown("REGISTER",false)
        hideKeyboard(binding.menuContent)
        ViewUtils.show(binding.kasproRegistration.root)
        FontManager.setRegular(binding.kasproRegistration.kasproText)

        val bitmap = pictureCache.getPicture(banner.imageUrl, PictureType.PRIMARY)
        if (bitmap != null) {
            binding.kasproRegistration.backgroundImage.setImageBitmap(bitmap)
        }
        binding.kasproRegistration.kasproText.text = banner.text
        binding.kasproRegistration.root.setOnClickListener {
            // The feature check runs in a coroutine. If the feature is enabled, onboarding runs
            // first and its result callback in onAttach then opens wallet creation; if not, wallet
            // creation opens directly.
            launch {
                val onboardingKey = "WALLET_NEED_CONNECT"
                val enabled = viewModel.checkFeatureEnabled(onboardingKey)
                if (enabled) {
                    onboardingLauncher?.launch(
                        OnboardingActivity.newIntent(
                            requireContext(),
                            onboardingKey,
                            OnboardingConfig(true, true)
                        )
                    )
                } else {
                    createWalletLauncher?.launch(CreateKasproWalletActivity.newIntent(requireContext()))
                }
            }
        }
    }

    private fun hideKasproRegistrationView() {
        ViewUtils.hide(binding.kasproRegistration.root)
    }

    private fun hideWalletContent() {
        ViewUtils.hide(binding.kasproWallet.root)
    }

    /**
     * Active accounts show the primary colour, a 32 dp status indent, refresh and top-up. Inactive
     * accounts show the secondary colour, no indent, an invisible refresh, an optional message and
     * the open-wallet button.
     */
    private fun bindKasproAccount(account: KasproAccount?) {
        kasproAnalytics.trackMenuShown(account?.status, BooleanUtils.isTrue(account?.isActive))
        hideKeyboard(binding.menuContent)
        ViewUtils.show(binding.kasproWallet.root)
        val active = BooleanUtils.isTrue(account?.isActive)
        FontManager.setRegular(binding.kasproWallet.balance, binding.kasproWallet.status, binding.kasproWallet.message, binding.kasproWallet.openWallet)
        binding.kasproWallet.status.text = account?.statusText.fromHtml()
        binding.kasproWallet.balance.text = ThreadUtils.formatWalletBalance(requireContext(), account?.balance, binding.kasproWallet.balance.textSize)
        if (active) {
            binding.kasproWallet.status.setTextColor(ThreadUtils.getThemeColor(requireContext(), R.attr.DarkPrimaryTextColor, 0))
            ViewUtils.setLeftPadding(binding.kasproWallet.status, requireContext().dpToPx(32))
            ViewUtils.show(binding.kasproWallet.refresh)
            ViewUtils.hide(binding.kasproWallet.messageIcon)
            ViewUtils.hide(binding.kasproWallet.message)
            ViewUtils.hide(binding.kasproWallet.openWallet)
            ViewUtils.show(binding.kasproWallet.topUp)
        } else {
            binding.kasproWallet.status.setTextColor(ThreadUtils.getThemeColor(requireContext(), R.attr.DarkSecondaryTextColor, 0))
            ViewUtils.setLeftPadding(binding.kasproWallet.status, requireContext().dpToPx(0))
            ViewUtils.setInvisible(binding.kasproWallet.refresh)
            if (!account?.message.isNullOrEmpty()) {
                ViewUtils.show(binding.kasproWallet.messageIcon)
                ViewUtils.show(binding.kasproWallet.message)
                binding.kasproWallet.message.text = account?.message.fromHtml()
            } else {
                ViewUtils.hide(binding.kasproWallet.messageIcon)
                ViewUtils.hide(binding.kasproWallet.message)
            }
            ViewUtils.show(binding.kasproWallet.openWallet)
            ViewUtils.hide(binding.kasproWallet.topUp)
        }
        // Listeners are set again on each bind, so the info and top-up actions capture this call's
        // account and use its accountId.
        binding.kasproWallet.refresh.setOnClickListener { view -> onWalletRefreshClick(view) }
        // A missing account id hides the info icon but keeps its space.
        binding.kasproWallet.info.visibility = if (account?.accountId.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        // The info dialog is added to the parent fragment manager under the tag
        // "kaspro_wallet_info". The tap is tracked before the transaction is committed.
        binding.kasproWallet.info.setOnClickListener {
            kasproAnalytics.trackMenuAction0()
            val manager = parentFragmentManager
            val tx = manager.beginTransaction()
            tx.add(WalletInfoDialog.newInstance(account?.accountId), "kaspro_wallet_info")
            tx.commit()
        }

        // The button's index argument is ignored, so every press opens the top-up screen for this
        // account.
        binding.kasproWallet.topUp.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                kasproAnalytics.trackMenuAction1()
                val manager = parentFragmentManager
                val tx = manager.beginTransaction()
                tx.add(KasproWalletTopUpFragment.newInstance(account?.accountId), "kaspro_top_up")
                tx.commit()
            }
        })
        binding.kasproWallet.openWallet.setOnClickListener {  view -> onWalletClick(view) }
    }

    /**
     * Opening the wallet is routed through the nonCash row's click, so it follows the same path:
     * analytics, view model and MenuListener.
     */
    private fun onWalletClick(view:View) {
        kasproAnalytics.trackMenuAction2()
        binding.nonCash.performClick()
    }

    /**
     * The isEnabled guard drops taps while a refresh is already spinning. The spin starts before
     * the view model call and keeps running until setRefreshAnimating(false), for example from
     * kasproLoadingLive.
     */
    private fun onWalletRefreshClick(view: View) {
        if (!binding.kasproWallet.refresh.isEnabled) {
            return
        }

        kasproAnalytics.trackMenuAction3()
        setRefreshAnimating(true)
        viewModel.updateKasproWallet(true, 1000L)
    }
}
