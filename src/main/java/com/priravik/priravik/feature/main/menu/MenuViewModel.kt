/*
 * Drives the main menu screen: it gathers login, profile, payment, notification, menu-state and
 * wallet data from the injected interactors and caches, and publishes each piece through its own
 * LiveData for the view to observe. Login data is handled first, from the in-memory cache when
 * present or from a coroutine load otherwise, and only after that finishes does the view model
 * start collecting wallet account updates. As a lifecycle observer, onStart registers it for push
 * and picture-cache callbacks and re-runs the login handling and a wallet refresh, while onStop
 * unregisters it. Most values go out through postValue, so coroutines can set them as well as the
 * main thread.
 */
package com.priravik.priravik.feature.main.menu

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import debug.DebugManagerWrapper
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.ProfileResponse
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.kaspro.KasproAccount
import com.priravik.priravik.struct.kaspro.KasproAccountType
import com.priravik.priravik.struct.login.HeaderNotification
import com.priravik.tools.remoteconfig.RemoteConfigManager
import ui.TextInputListener
import ui.controls.SingleLiveEvent
import app.account.storage.PictureCache
import cache.MemoryCache
import kc.ConnectionErrorType
import kc.ErrorMessageResolver
import utils.LocaleSettings
import utils.ThemeProvider
import utils.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.data.KasproAccountStore
import app.model.ErrorData
import app.model.MenuState
import app.interactor.AuthRepository
import app.interactor.OnboardingInteractor
import app.interactor.PaymentRepository
import app.interactor.PhoneScreenProvider
import app.interactor.ProfileSource
import app.interactor.PushMessageInteractor
import app.interactor.TopUpMethodsSource
import app.interactor.TripsController
import app.extensions.addOrReplaceQueryParam
import app.extensions.orFalse
import app.extensions.orZero
import app.extensions.toStringNonNull
import com.priravik.priravik.struct.LoginResponse

class MenuViewModel(
    private val debugManagerWrapper: DebugManagerWrapper,
    private val remoteConfigManager: RemoteConfigManager,
    private val onboardingInteractor: OnboardingInteractor,
    private val kasproRepository: KasproAccountStore,
    private val kasproInteractor: TopUpMethodsSource,
    private val authInteractor: AuthRepository,
    private val paymentsInteractor: PaymentRepository,
    private val phoneInteractor: PhoneScreenProvider,
    private val profileInteractor: ProfileSource,
    private val menuInteractor: TripsController,
    private val notificationsInteractor: PushMessageInteractor,
    private val pictureCache: PictureCache,
    private val memoryCache: MemoryCache,
) : CoroutineViewModel(), DefaultLifecycleObserver, PushMessageInteractor.NotificationsListener, TextInputListener {

    //region Live Data
    private val _loggedInLive = MutableLiveData<Boolean?>()
    /**
     * True only while the login data is being loaded in init; false once it is available from the
     * cache or the load.
     */
    val loggedInLive: LiveData<Boolean?> = _loggedInLive
    private val _userInfoLive = MutableLiveData<Boolean?>()
    val userInfoLive: LiveData<Boolean?> = _userInfoLive
    private val _authDataLive = MutableLiveData<Pair<String, String>?>()
    /**
     * First is the formatted phone number, second the display name or an empty string.
     */
    val authDataLive: LiveData<Pair<String, String>?> = _authDataLive
    private val _headerNotificationLive = MutableLiveData<HeaderNotification?>()
    val headerNotificationLive: LiveData<HeaderNotification?> = _headerNotificationLive
    private val _shareVisibleLive = MutableLiveData<Boolean?>()
    val shareVisibleLive: LiveData<Boolean?> = _shareVisibleLive
    private val _visibleBadgeLive = MutableLiveData<Boolean?>()
    val visibleBadgeLive: LiveData<Boolean?> = _visibleBadgeLive
    private val _needsSetupLive = MutableLiveData<Boolean?>()
    val needsSetupLive: LiveData<Boolean?> = _needsSetupLive
    private val _hasFlagsLive = MutableLiveData<Boolean?>()
    val hasFlagsLive: LiveData<Boolean?> = _hasFlagsLive
    private val _headerTitleLive = MutableLiveData<String?>()
    val headerTitleLive: LiveData<String?> = _headerTitleLive
    private val _feedbackCountLive = MutableLiveData<Int?>()
    /**
     * The count values are null when the menu state is missing; inviteCountLive is also null when
     * the count is zero.
     */
    val feedbackCountLive: LiveData<Int?> = _feedbackCountLive
    private val _nonCashCountLive = MutableLiveData<Int?>()
    val nonCashCountLive: LiveData<Int?> = _nonCashCountLive
    private val _promoCodeCountLive = MutableLiveData<Int?>()
    val promoCodeCountLive: LiveData<Int?> = _promoCodeCountLive
    private val _notificationCountLive = MutableLiveData<Int?>()
    val notificationCountLive: LiveData<Int?> = _notificationCountLive
    private val _inviteCountLive = MutableLiveData<Int?>()
    val inviteCountLive: LiveData<Int?> = _inviteCountLive
    private val _kasproAccountLive = MutableLiveData<KasproAccount?>()
    val kasproAccountLive: LiveData<KasproAccount?> = _kasproAccountLive
    private val _kasproLoadingLive = SingleLiveEvent<Boolean>()
    /**
     * Only false is ever posted here, after a wallet update ends or when a registered account
     * arrives.
     */
    val kasproLoadingLive: LiveData<Boolean> = _kasproLoadingLive
    private val _kasproRegistrationLive = MutableLiveData<ErrorData?>()
    val kasproRegistrationLive: LiveData<ErrorData?> = _kasproRegistrationLive
    private val _linkItemsLive = MutableLiveData<Pair<List<LinkItem>, MenuState?>?>()
    /**
     * Pairs the login response links, or an empty list, with the current menu state.
     */
    val linkItemsLive: LiveData<Pair<List<LinkItem>, MenuState?>?> = _linkItemsLive
    private val _profileRequiredLive = MutableLiveData<Boolean?>()
    val profileRequiredLive: LiveData<Boolean?> = _profileRequiredLive
    private val _errorMessageLive = SingleLiveEvent<String?>()
    /**
     * Carries the message of a failed wallet update, which may itself be null.
     */
    val errorMessageLive: LiveData<String?> = _errorMessageLive
    //endregion

    init {
        // An already completed job is the default, so when the login data is cached the completion
        // handler below runs at once; otherwise the loading coroutine replaces it.
        val completedJob = SupervisorJob()
        completedJob.complete()
        var scope: Job = completedJob
        // Cached login data is handled synchronously; without it the loading flag stays true until
        // loadCountries returns.
        val loadedData = memoryCache.get("LOGIN") as? LoginResponse
        if (loadedData != null) {
            _loggedInLive.value = false
            handleLogin(loadedData)
        } else {
            _loggedInLive.value = true
            scope = launch {
                val loadedData = authInteractor.loadCountries()
                _loggedInLive.postValue(false)
                handleLogin(loadedData)
            }
        }

        // Kaspro account updates are collected once the initial login data has been handled
        scope.invokeOnCompletion {
            // invokeOnCompletion fires whether the load ends normally, fails or is cancelled, and
            // the empty catch swallows account flow errors, which ends the collection without
            // notice.
            kasproRepository.get()
                .onEach { handleKasproData(it) }
                .catch {}
                .launchIn(this@MenuViewModel)
        }
    }

    /**
     * A null account clears both the account and the registration prompt. A registered account
     * ends loading and replaces the prompt. An unregistered one shows the registration onboarding
     * in place of the account.
     */
    private suspend fun handleKasproData(data: KasproAccount?) {
        if (data == null) {
            _kasproAccountLive.postValue(null)
            _kasproRegistrationLive.postValue(null)
        } else {
            if (data.getState() != KasproAccountType.State.NOT_REGISTERED) {
                _kasproLoadingLive.postValue(false)
                _kasproRegistrationLive.postValue(null)
                _kasproAccountLive.postValue(data)
            } else {
                // If no onboarding data exists for this key, both live values keep what they held
                // before.
                onboardingInteractor.getOnboarding("WALLET_NEED_REGISTRATION")?.let {
                    _kasproAccountLive.postValue(null)
                    _kasproRegistrationLive.postValue(it)
                }
            }
        }
    }

    //region Login
    private fun handleLogin(it: LoginResponse?) {
        // Re-publishes every menu field from the login response, the current user and the cached
        // profile; a null response gives no badge, no flags, an empty header, no links and no
        // profile requirement.
        _userInfoLive.postValue(authInteractor.isAuthorized())
        val user = authInteractor.getCurrentUser()
        // The phone gets a + before formatting, so a stored 79001234567 is formatted from
        // +79001234567 and a missing phone from a lone +.
        val profile = profileInteractor.getCachedProfile()
        //Phone
        _authDataLive.postValue(
            Pair(
                phoneInteractor.getPhoneScreen().format("+" + (user.getPhone() ?: ""), true),
                if (hasProfileName(it, profile)) buildUserName(it, profile) else ""
            )
        )
        _headerNotificationLive.postValue(authInteractor.getHeaderNotification())

        _visibleBadgeLive.postValue(it?.getHelloMenu()?.getShowBadge().orFalse())

        // An unconfirmed phone always needs setup; a confirmed one clears it.
        if (!authInteractor.isPhoneConfirmed()) {
            _needsSetupLive.postValue(true)
        } else {
            _needsSetupLive.postValue(false)
            // With no cached payment methods, an authorized user gets a background refresh, after
            // which needsSetup is posted again from the phone confirmation check.
            if (authInteractor.isAuthorized() && paymentsInteractor.getCachedPaymentMethods().isEmpty()) {

                launch {
                    paymentsInteractor.refreshPaymentMethods()
                    _needsSetupLive.postValue(!authInteractor.isPhoneConfirmed())
                }
            }
        }
        // orZero turns a missing flag into 0, so only a positive menu flag sets the indicator.
        _hasFlagsLive.postValue(it?.getFlags()?.getMenuFlag().orZero() > 0)

        // The menu header is used unless it is null or blank, in which case the general header is;
        // either text then goes through ErrorMessageResolver with the MENU type.
        val headerText = it?.let { res ->
            if (res.getMenuHeader().isNullOrBlank()) res.getHeader() else res.getMenuHeader()
        }
        _headerTitleLive.postValue(
            ErrorMessageResolver.resolve(
                remoteConfigManager,
                headerText ?: "",
                ConnectionErrorType.MENU
            )
        )

        // Only the remote values 1 and 2 show the share icon; if reading the config throws,
        // nothing is posted and the previous visibility stays.
        try {
            val isVisibleConfig = remoteConfigManager.getCachedString("menu_share_icon_visibility")
            val isVisible = isVisibleConfig == "1" || isVisibleConfig == "2"
            if (isVisible) {
                _shareVisibleLive.postValue(true)
            } else {
                _shareVisibleLive.postValue(false)
            }
        } catch (_: Throwable) {

        }

        // The three counts are read by key from the menu state, the same keys that
        // onMenuItemClicked reports.
        val unreadFeedbacks = menuInteractor.getState()
        _linkItemsLive.postValue(Pair(it?.getHelloMenu()?.getLinks() ?: listOf(), menuInteractor.getState()))
        _feedbackCountLive.postValue(unreadFeedbacks?.getCount("FEEDBACK"))
        _nonCashCountLive.postValue(unreadFeedbacks?.getCount("NONCASH"))
        _promoCodeCountLive.postValue(unreadFeedbacks?.getCount("PROMOCODE"))
        updateNotificationCount()

        val app = debugManagerWrapper.getDebugManager()
        // An invite count of 0 becomes null, as does a missing debug manager.
        val invite = app?.getInviteCount().takeIf { it != 0 }
        _inviteCountLive.postValue(invite)

        //Profile Required
        var required: Boolean? = null
        // Required is true only for an authorized user whose non-empty field list is all of scope
        // everywhere: two everywhere fields give true, one everywhere and one other give false,
        // and an empty list gives false.
        val loginResponse = it
        loginResponse?.getRequiredProfileFields()?.let { fields ->
            val list = fields.takeIf { it.isNotEmpty() && authInteractor.isAuthorized() }
            required = list?.let {
                it.all { requiredProfileField ->
                    requiredProfileField.scope == "everywhere"
                }
            }
        }
        _profileRequiredLive.postValue(required.orFalse())
    }

    /**
     * True when either the cached profile or the login response has a non-empty first name.
     */
    private fun hasProfileName(it: LoginResponse?, profile: ProfileResponse?) =
        profile?.getName().isNullOrEmpty().not()
                || it?.getName().isNullOrEmpty().not()

    /**
     * Any non-null profile is used in full and the login response only without one; parts go in
     * surname, name, patronymic order with spaces, so surname S and name N without patronymic give
     * "S N " with a trailing space.
     */
    private fun buildUserName(it: LoginResponse?, profile: ProfileResponse?) =
        StringBuilder().apply {
            if (profile != null) {
                if (profile.getSurname().isNullOrEmpty().not()) {
                    append(profile.getSurname().toStringNonNull()).append(" ")
                }
                if (profile.getName().isNullOrEmpty().not()) {
                    append(profile.getName().toStringNonNull()).append(" ")
                }
                if (profile.getPatronymic().isNullOrEmpty().not()) {
                    append(profile.getPatronymic().toStringNonNull())
                }
            } else {
                if (it?.getSurname().isNullOrEmpty().not()) {
                    append(it?.getSurname().toStringNonNull()).append(" ")
                }
                if (it?.getName().isNullOrEmpty().not()) {
                    append(it?.getName().toStringNonNull()).append(" ")
                }
                if (it?.getPatronymic().isNullOrEmpty().not()) {
                    append(it?.getPatronymic().toStringNonNull())
                }
            }
        }.toString()
    //endregion

    //region Link Items
    fun applyThemeToLink(item: LinkItem?): LinkItem? {
        var updatedLink: LinkItem? = item
        // Only links of type offerpartners, in any letter case, are changed; any other item, or
        // null, is returned as given.
        if (item?.getType()?.lowercase() == "offerpartners".lowercase()) {
            val isDark = ThemeProvider.getInstance().isDarkTheme()
            // The copy gets the URL with theme set to dark or light, replacing an existing theme
            // parameter, and an empty string if that yields null.
            updatedLink = item.copy(
                item.getUrl().addOrReplaceQueryParam("theme", if (isDark) "dark" else "light").orEmpty()
            )
        }
        return updatedLink
    }

    fun buildUrlWithPlaceholders(context: Context, url: String?): String? {
        val urlString = url

        // A null or blank URL yields null rather than an empty string.
        if (urlString.isNullOrBlank()) return null

        // Each replace swaps every occurrence of its token, so a=#city# with city id 5 becomes
        // a=5.
        val user = authInteractor.getCurrentUser()
        val localeSettings = LocaleSettings.getInstance().getCurrentLocale()

        // A missing auth key, udid, city or locale becomes empty.
        return urlString
            .replace("#authKey#", user.getAuthKey() ?: "")
            .replace(
                "#udid#", ThreadUtils.getUdid(context, debugManagerWrapper) ?: ""
            )
            .replace(
                "#city#", user.getCity()?.getId()?.toString().orEmpty()
            )
            .replace(
                "#locale#", localeSettings?.language ?: ""
            )
    }
    //endregion

    suspend fun checkFeatureEnabled(type: String): Boolean =
        onboardingInteractor.isFeatureEnabled(type)

    /**
     * Called on every onStart, re-running the login handling and then a wallet update with no
     * action and no delay.
     */
    fun refreshLogin() {
        handleLogin(authInteractor.getCountries())
        updateKasproWallet(performAction = false, delay = 0L)
    }

    fun onMenuItemClicked(itemId: Int) {
        launch {
            // Only these four menu items report an event; any other id launches a coroutine that
            // does nothing.
            val feature = when (itemId) {
                R.id.feedback -> "FEEDBACK"
                R.id.non_cash -> "NONCASH"
                R.id.promocode -> "PROMOCODE"
                R.id.shared_inter -> "SHAREDINTERCITY"
                else -> null
            }
            if (feature != null) {
                menuInteractor.handleEvent(feature)
            }
        }
    }

    fun sendMenuEvent(event: String) {
        // Any event string is passed through unchanged on the IO dispatcher.
        launch(Dispatchers.IO) {
            menuInteractor.handleEvent(event)
        }
    }

    fun updateKasproWallet(
        performAction: Boolean,
        delay: Long,
    ) {
        launch {
            // Nothing is updated for an unregistered account; a missing one is loaded.
            val value = kasproRepository.get().value
            // An unregistered account returns before the loading flag is touched.
            if (value != null && value.getState() == KasproAccountType.State.NOT_REGISTERED) return@launch
            try {
                // The Long parameter cannot be called, so this resolves to the coroutine delay
                // function and waits that many milliseconds.
                delay(delay)
                kasproInteractor.updateAccount(performAction)
                _kasproLoadingLive.postValue(false)
            } catch (t: Throwable) {
                // Loading ends on failure as well, and the throwable message goes out as a
                // one-time error.
                _kasproLoadingLive.postValue(false)
                _errorMessageLive.postValue(t.message)
            }
        }
    }

    private fun updateNotificationCount() {
        // Counts unread messages in the cached list; a missing list or no unread messages gives
        // null, so three messages with one unread give 1 and all read give null.
        val value = memoryCache.get("Notifications") as? List<PushMessage>
        _notificationCountLive.postValue(
            value?.filter { !it.isRead() }?.takeIf { it.isNotEmpty() }?.size
        )
    }

    /**
     * Any push, even a null one, recomputes the count from the cache.
     */
    override fun onPushMessage(pushMessage: PushMessage?) {
        updateNotificationCount()
    }

    /**
     * Each registration here is undone in onStop, and the login data is re-published every time
     * the screen starts.
     */
    override fun onStart(owner: LifecycleOwner) {
        pictureCache.addListener(this)
        notificationsInteractor.addPushListener(this)
        refreshLogin()
    }

    override fun onStop(owner: LifecycleOwner) {
        pictureCache.removeListener(this)
        notificationsInteractor.removePushListener(this)
    }

    /**
     * Re-applies the current wallet value, so an unregistered account fetches its registration
     * onboarding again.
     */
    override fun onInputCleared() {
        launch {
            handleKasproData(kasproRepository.get().value)
        }
    }
}
