/*
 * Builds the app's analytics objects by hand. First it makes one composite tracker from four
 * destination trackers and three parameter processors, then many feature objects that each wrap
 * that tracker. The composite has to exist first, because every other provider takes it. A few
 * providers also take another provider's result, such as ProfileAnalytics from
 * provideWalletAnalytics or PushTracker from provideNotificationAnalytics, or shared services such
 * as MemoryCache and OrderFilter. Nothing is cached, so each call returns a new instance and the
 * caller decides what is shared.
 */
package app.di3

import analytics.AnalyticsTracker
import analytics.CompositeAnalyticsTracker
import analytics.DebugEventLogger
import analytics.EventParamSanitizer
import analytics.FirebaseEventTracker
import analytics.FlurryEventTracker
import analytics.SessionAwareTracker
import analytics.StateParamsEnricher
import android.content.Context
import app.account.storage.UserPreferencesCache
import location.LocationCenter
import sink.AnalyticsSink
import analytics.EventParamProcessor
import analytics.JsonParamsProcessor
import analytics.OrderFilter
import app.analytics.*
import app.interactor.PaymentRepository
import app.data.UserIdentityRepository
import debug.DebugManagerWrapper
import com.priravik.priravik.feature.joint_trip.JointTripAnalytics
import com.priravik.priravik.feature.joint_trip.JointTripTracker
import com.priravik.tools.remoteconfig.RemoteConfigManager
import network.NetworkManager
import cache.MemoryCache
import preferences.AppPreferences

object AnalyticsModule {
    @JvmField val instance = this

    /**
     * The one tracker the screens' trackers log to. Each event goes to Firebase, Flurry, the debug
     * log and the in-house sink, for each of them through the processors in this order: state
     * params added, params packed into JSON, names and values cleaned.
     */
    fun provideAnalyticsTracker(
        context: Context,
        debugManagerWrapper: DebugManagerWrapper,
        userPreferencesCache: UserPreferencesCache,
        memoryCache: MemoryCache,
        locationCenter: LocationCenter,
        sink: AnalyticsSink
    ): AnalyticsTracker = CompositeAnalyticsTracker(
        listOf(
            FirebaseEventTracker(context, debugManagerWrapper, userPreferencesCache),
            FlurryEventTracker(),
            DebugEventLogger(context, debugManagerWrapper),
            SessionAwareTracker(context, locationCenter, userPreferencesCache, sink)
        ),
        listOf(StateParamsEnricher(memoryCache, userPreferencesCache), provideTrackingConfig(), EventParamSanitizer())
    )

    /** App-wide analytics, for the Application. */
    fun provideCommonAnalytics(analytics: AnalyticsTracker, prefs: AppPreferences, memoryCache: MemoryCache): CommonAnalytics =
        CommonAnalyticsImpl(analytics, prefs, memoryCache)

    /** For the tracking service. */
    fun provideTrackingServiceAnalytics(analytics: AnalyticsTracker): StatusScreenListener = NotificationTracker(analytics)

    /**
     * Like each one-line provider below, this only wraps the shared tracker in a new object, and
     * callers receive the declared interface, not the class.
     */
    fun provideTripAnalytics(analytics: AnalyticsTracker): IntentTracker = IntroTracker(analytics)

    /**
     * Gets an OrderFilter as well as the tracker, as provideFilteredAnalytics does; the module
     * makes no filter of its own, so the caller supplies it.
     */
    fun provideFilterAnalytics(analytics: AnalyticsTracker, filter: OrderFilter): OrderFlowListener = OrderPresenter(analytics, filter)

    fun provideProfileAnalytics(analytics: AnalyticsTracker): OrderPanelCallbacks = OrderPanelAnalytics(analytics)

    fun provideSettingsAnalytics(analytics: AnalyticsTracker): OrderPanelTracker = OrderPanelAnalyticsImpl(analytics)

    fun provideAuthAnalytics(analytics: AnalyticsTracker): PaymentsAnalytics = AccountAnalyticsImpl(analytics)

    fun provideOrderAnalytics(analytics: AnalyticsTracker): StringEventAnalytics = AccessAnalytics(analytics)

    fun provideAddressAnalytics(analytics: AnalyticsTracker): GeoAnalytics = GeoAnalyticsImpl(analytics)

    fun provideWalletAnalytics(analytics: AnalyticsTracker): ProfileAnalytics = ProfileAnalytics2(analytics)

    fun provideRideAnalytics(analytics: AnalyticsTracker): PromoCodeContract = PromoCodeAnalytics(analytics)

    fun provideTicketAnalytics(analytics: AnalyticsTracker): ReplenishContract = ReplenishAnalytics(analytics)

    /**
     * Three providers build JointTripAnalytics: this one returns it as the class, while
     * provideJointTripDetailsAnalytics and provideProfileEditAnalytics return it as
     * JointTripTracker, and each call makes a separate instance.
     */
    fun provideJointTripAnalytics(analytics: AnalyticsTracker): JointTripAnalytics = JointTripAnalytics(analytics)

    fun provideNavigationAnalytics(analytics: AnalyticsTracker): OpenCloseContract = MeetPointAnalytics(analytics)

    fun provideJointTripDetailsAnalytics(analytics: AnalyticsTracker): JointTripTracker = JointTripAnalytics(analytics)

    fun provideChatAnalytics(analytics: AnalyticsTracker): OrderModeEvents = SpeedUpTracker(analytics)

    /**
     * Needs the PushTracker produced by provideNotificationAnalytics, so that one has to be built
     * first; the splash tracker also reads AppPreferences.
     */
    fun provideNotificationTrackingAnalytics(analytics: AnalyticsTracker, prefs: AppPreferences, notificationAnalytics: PushTracker): SplashTracker {
        return SplashScreenTracker(analytics, prefs, notificationAnalytics)
    }
    fun provideSupportAnalytics(analytics: AnalyticsTracker): TariffListener = TariffTracker(analytics)

    /**
     * Built like provideFilterAnalytics, from the tracker plus a caller-supplied OrderFilter, but
     * returned as OrderScreenCallbacks.
     */
    fun provideFilteredAnalytics(analytics: AnalyticsTracker, filter: OrderFilter): OrderScreenCallbacks = OrderScreenAnalytics(analytics, filter)

    fun provideTripsAnalytics(analytics: AnalyticsTracker): TripsAnalytics = OrderDetailsAnalyticsImpl(analytics)

    fun provideDriverAnalytics(analytics: AnalyticsTracker): NotificationAnalytics = NotificationAnalyticsImpl(analytics)

    fun provideVehicleAnalytics(analytics: AnalyticsTracker): TripAnalytics = WaitAnalytics(analytics)

    /**
     * Besides the tracker, SocketAnalyticsImpl gets the RemoteConfigManager, which this module
     * does not create.
     */
    fun provideRemoteConfigAnalytics(analytics: AnalyticsTracker, remoteConfigManager: RemoteConfigManager): SocketAnalytics = SocketAnalyticsImpl(analytics, remoteConfigManager)

    fun provideRatingAnalytics(analytics: AnalyticsTracker): BasicAnalytics = WebViewAnalytics(analytics)

    fun provideAccountAnalytics(analytics: AnalyticsTracker): AddressEvents = AddressAnalytics(analytics)

    fun provideBookingAnalytics(analytics: AnalyticsTracker): AppIconTracker = AppIconChangeTracker(analytics)

    fun provideCardAnalytics(analytics: AnalyticsTracker): CpfConfirmTracker = CpfConfirmAnalytics(analytics)

    /**
     * NetworkAnalytics also takes a NetworkManager from the caller, and like the rest it is
     * created anew on each call.
     */
    fun provideNetworkAnalytics(analytics: AnalyticsTracker, networkManager: NetworkManager): StatusKeyValueListener = NetworkAnalytics(analytics, networkManager)

    fun provideLoginAnalytics(analytics: AnalyticsTracker): CancelForfeitAnalytics = CancelForfeitAnalyticsImpl(analytics)

    fun provideMapAnalytics(analytics: AnalyticsTracker): ChatAnalytics = ChatAnalyticsImpl(analytics)

    fun provideMenuAnalytics(analytics: AnalyticsTracker): CityAnalytics = CityAnalyticsImpl(analytics)

    fun provideSearchAnalytics(analytics: AnalyticsTracker): OrderIdTracker = OrderIdTrackerImpl(analytics)

    fun provideHistoryAnalytics(analytics: AnalyticsTracker): IdentityConfirmContract = IdentityConfirmAnalytics(analytics)

    fun provideCompanyAnalytics(analytics: AnalyticsTracker): KasproAnalytics = KasproAnalyticsImpl(analytics)

    /**
     * ArrearsAnalytics gets a PaymentRepository beside the tracker, so the payments layer must be
     * available before this provider runs.
     */
    fun providePaymentAnalytics(analytics: AnalyticsTracker, paymentsInteractor: PaymentRepository): ArrearsContract = ArrearsAnalytics(analytics, paymentsInteractor)

    fun providePromoAnalytics(analytics: AnalyticsTracker): RegionListener = RegionAnalytics(analytics)

    fun provideInviteAnalytics(analytics: AnalyticsTracker): TripEvents = EditOrderTracker(analytics)

    fun provideInsuranceAnalytics(analytics: AnalyticsTracker): WishScreenListener = WishScreenTracker(analytics)

    fun provideBalanceAnalytics(analytics: AnalyticsTracker): AddTemplateTracker = AddTemplateTrackerImpl(analytics)

    fun provideBonusAnalytics(analytics: AnalyticsTracker): SimpleEventListener = SupportAnalytics(analytics)

    /**
     * Same construction as provideJointTripDetailsAnalytics, yet the two return separate
     * JointTripAnalytics objects, not one shared tracker.
     */
    fun provideProfileEditAnalytics(analytics: AnalyticsTracker): JointTripTracker = JointTripAnalytics(analytics)

    /**
     * provideAnalyticsTracker calls this directly for its second processor, so every composite
     * built there gets its own JsonParamsProcessor with this same two-name list.
     */
    fun provideTrackingConfig(): EventParamProcessor = JsonParamsProcessor(
        listOf(
            "REVENUE",
            "CURRENCY"
        )
    )

    /**
     * Needs the ProfileAnalytics made by provideWalletAnalytics, so that one has to be built
     * before this.
     */
    fun provideProfileStatsAnalytics(analytics: AnalyticsTracker, profileAnalytics: ProfileAnalytics): CountrySelectionListener = CountryLoginAnalytics(analytics, profileAnalytics)

    fun provideFeedbackAnalytics(analytics: AnalyticsTracker): LoginCodeAnalytics = LoginCodeAnalyticsImpl(analytics)

    fun provideSupportChatAnalytics(analytics: AnalyticsTracker): PhoneLoginAnalytics = PhoneLoginAnalyticsImpl(analytics)

    /**
     * Receives the same kinds of DebugManagerWrapper and MemoryCache that provideAnalyticsTracker
     * takes; whether they are the same instances is up to the caller.
     */
    fun provideMainScreenAnalytics(
        analytics: AnalyticsTracker,
        debugManagerWrapper: DebugManagerWrapper,
        memoryCache: MemoryCache
    ): MainScreenContract = MainScreenAnalytics(analytics, debugManagerWrapper, memoryCache)

    fun provideAppAnalytics(analytics: AnalyticsTracker): MeetPointContract = MeetPointAnalytics2(analytics)

    fun provideOnboardingAnalytics(analytics: AnalyticsTracker): EventContract = MenuAnalytics(analytics)

    /**
     * Its output feeds provideNotificationTrackingAnalytics, which takes a PushTracker.
     */
    fun provideNotificationAnalytics(analytics: AnalyticsTracker): PushTracker = PushNotificationTracker(analytics)
}
