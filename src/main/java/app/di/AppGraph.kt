/*
 * Builds and holds the app's shared objects, wiring each one from the other objects it names.
 * Every property except buildConfig and the tariff panel factory is a Kotlin lazy. Such an object
 * is made on first read and, under lazy's default synchronized mode, at most once per graph, even
 * across threads. Reading one property pulls in the whole chain it depends on, so declaration
 * order does not matter, but a cycle among lazies would recurse without end. BaseApplication
 * creates one graph in onCreate, and the fill helpers and component classes read everything from
 * it.
 */
package app.di

import android.os.Bundle
import android.app.Application
import agreement.NewDesignFlagHolder
import api.hosts.CommonApi
import api.hosts.HostManagerImpl
import api.hosts.RcHostsReceiver
import app.account.storage.AccountStorage
import app.account.storage.PictureCache
import app.analytics.ChatAnalyticsImpl
import app.analytics.SocketAnalyticsImpl
import app.data.AuctionOffersStoreImpl
import app.data.AuthDataRepositoryImpl
import app.data.CalculateRepositoryImpl
import app.data.DebtRepositoryImpl
import app.data.EditableTripRepositoryImpl
import app.data.FavoritesRepositoryImpl
import app.data.ItemStoreImpl
import app.data.JointTripRepositoryImpl
import app.data.JsonConfig
import app.data.KasproAccountStoreImpl
import app.data.MenuStateRepositoryImpl
import app.data.UserIdentityRepositoryImpl
import data.CloudStorageRepository
import app.interactor.FirebaseCloudStorageInteractorImpl
import app.interactor.IdentityInteractorImpl
import app.interactor.MlKitInteractorImpl
import app.data.NotificationsRepositoryImpl
import app.data.OrderDeeplinkRepositoryImpl
import app.data.OrderRepositoryImpl
import app.data.PaymentsRepositoryImpl
import app.data.ProfileStorageImpl
import app.data.PushMessagesRepositoryImpl
import app.data.SessionStateImpl
import app.data.TripsRepositoryImpl
import app.data.WaitDriverOfferRepositoryImpl
import app.di3.AnalyticsModule
import app.di3.DebtModule
import app.di3.NetworkModule
import app.location.FirstLocationReceiverImpl
import app.interactor.AccountInteractorImpl
import app.interactor.AnalyticsInteractorImpl
import address.AddressInteractorImpl
import app.interactor.AddressSearchRepositoryImpl
import app.interactor.AuctionInteractorImpl
import app.interactor.AuthRepositoryImpl
import app.interactor.LogoutInteractorImpl
import app.interactor.NavigateInteractorImpl
import app.interactor.ChangeCityInteractorImpl
import app.interactor.CalculateInteractorImpl
import app.tariff.TariffsPanelViewModel
import app.tariff.TariffsPanelViewModelFactory
import app.interactor.CheckOrderInteractorImpl
import app.interactor.ChatInteractorImpl
import app.interactor.CityInteractorImpl
import app.interactor.CountryInteractorImpl
import app.interactor.DriverInteractorImpl
import app.interactor.EditableTripInteractorImpl
import app.interactor.EmergencyPhonesInteractorImpl
import app.interactor.FavoritesInteractorImpl
import app.interactor.JointTripInteractorImpl
import app.interactor.KasproInteractorImpl
import app.interactor.MenuInteractorImpl
import app.interactor.NotificationsInteractorImpl
import app.interactor.OnboardingInteractorImpl
import app.interactor.OrderDeeplinkInteractorImpl
import app.interactor.OrderInteractorImpl
import app.interactor.OrderInteractorImpl2
import app.interactor.PaymentsInteractorImpl
import app.interactor.PhoneScreenProviderImpl
import app.interactor.ProfileInteractorImpl
import app.interactor.PushMessagesInteractorImpl
import app.interactor.SettingsInteractorImpl
import app.interactor.SocketMessagesInteractorImpl
import app.interactor.SuggestAddressInteractorImpl
import app.interactor.TariffsInteractorImpl
import app.interactor.TicketMessagesInteractorImpl
import app.interactor.TicketsInteractorImpl
import app.interactor.TripCallService
import app.interactor.TripContactsInteractorImpl
import app.interactor.TripFieldsHandlerManagerImpl
import app.interactor.TripCancelReasonsInteractorImpl
import app.interactor.TripPenaltyInteractorImpl
import app.interactor.TripsInteractorImpl
import app.interactor.ValueProcessor
import app.interactor.WaitDriverOffersInteractorImpl
import app.interactor.WebSocketInteractorImpl
import app.push.MainPushHandler
import cache.MemoryCache
import com.priravik.priravik.api.ApiClient
import com.priravik.priravik.api.ParamsProvider
import com.priravik.priravik.api.PingInterceptor
import com.priravik.priravik.api.PriorityDnsResolver
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.data.NewLocalDataSourceImpl
import com.priravik.priravik.data.room.AppDatabase
import com.priravik.priravik.feature.login.LoginViewModelFactory
import com.priravik.priravik.feature.profile.required.ViewModelFactory as RequiredProfileViewModelFactory
import com.priravik.priravik.feature.preferences.AppIconManager
import com.priravik.priravik.feature.voip.VoIpInteractor
import com.priravik.push.google.GooglePushManager
import debug.DebugManagerWrapper
import location.LocationCenter
import network.NetworkManager
import preferences.AppPreferences
import sink.AnalyticsSink
import utils.NotificationCenter
import utils.OfferNotifier
import wear.sync.WearTripMessengerImpl
import java.util.concurrent.TimeUnit

/**
 * The app's objects, each created once, on first use, from the app/di3 modules where they build it.
 */
class AppGraph(internal val app: Application) {

    /**
     * A direct reference taken when the graph is constructed; BaseApplication.onCreate copies it
     * into the application before calling super.onCreate.
     */
    val buildConfig = config.AppComponent
    /**
     * Made once and handed both to the application by BaseApplication and to DecorActivity by its
     * inject method, so both hold the same manager.
     */
    val appIconManager by lazy { AppIconManager() }
    val debugManagerWrapper by lazy { DebugManagerWrapper() }
    val prefs by lazy { AppPreferences(app) }
    val memoryCache by lazy { MemoryCache() }
    val sessionState by lazy { SessionStateImpl(prefs) }
    /**
     * The lambda defers reading pushMessagesInteractor until NotificationCenter calls it. Reading
     * it eagerly would loop: pushMessagesInteractor needs api, api needs jsonConfig, and
     * jsonConfig is configured with notificationCenter. That would re-enter this initializer and
     * recurse without end.
     */
    val notificationCenter by lazy { NotificationCenter(app) { pushMessagesInteractor } }
    val locationCenter by lazy { LocationCenter(app) }
    val networkManager by lazy { NetworkManager(app) }
    val accountStorage by lazy { AccountStorage(app, debugManagerWrapper) }
    val pictureCache by lazy { PictureCache(app) }
    /**
     * Read by the host manager, the main HTTP client, the socket service and many interactors;
     * whichever of them is read first creates it for all.
     */
    val remoteConfigManager by lazy { NetworkModule.createRemoteConfigManager(debugManagerWrapper) }

    // Analytics
    val analyticsSink by lazy { AnalyticsSink() }
    /**
     * The one tracker behind every analytics object. Each AnalyticsModule provider wraps it in a
     * new object: providers held in lazy vals here run once, while those called inside inject
     * methods run on every injection.
     */
    val analyticsTracker by lazy {
        AnalyticsModule.provideAnalyticsTracker(app, debugManagerWrapper, accountStorage, memoryCache, locationCenter, analyticsSink)
    }
    val commonAnalytics by lazy { AnalyticsModule.provideCommonAnalytics(analyticsTracker, prefs, memoryCache) }
    val supportAnalytics by lazy { AnalyticsModule.provideBonusAnalytics(analyticsTracker) }

    // Network
    private val loggingInterceptor by lazy { NetworkModule.createChuckInterceptorWrapper(app, debugManagerWrapper) }
    /**
     * The base client shared by the main API client and the socket service's DoH client, which
     * both build on it. The host manager's own client is made separately, from jsonConfig and the
     * logging interceptor only.
     */
    private val baseOkHttp by lazy { NetworkModule.createOkHttpClient(loggingInterceptor) }
    /**
     * The same header interceptor goes into the main API client and the socket client.
     */
    private val headersInterceptor by lazy { NetworkModule.createCommonInterceptor(app) }
    /**
     * One resolver shared by the main API client and the socket client.
     */
    private val dnsResolver by lazy { PriorityDnsResolver() }
    /**
     * Configured with notificationCenter as soon as it is made, so the first read of jsonConfig
     * also builds notificationCenter.
     */
    val jsonConfig by lazy { JsonConfig().apply { configure(notificationCenter) } }
    /**
     * Has its own CommonApi client rather than using api, because api's client holds
     * PingInterceptor(hostManager). If hostManager read api, the two lazies would wait on each
     * other and recurse.
     */
    internal val hostManager by lazy {
        HostManagerImpl(
            app, debugManagerWrapper, CommonApi(NetworkModule.createApiHttpClient(jsonConfig, loggingInterceptor)),
            prefs, accountStorage, RcHostsReceiver(remoteConfigManager)
        )
    }
    /**
     * Declared as PriravikApi but built as ApiClient, which fillBaseActivity relies on when it
     * casts api back. hostManager is passed both to the ping interceptor and to ApiClient itself.
     */
    val api: PriravikApi by lazy {
        ApiClient(
            NetworkModule.createMainHttpClient(
                app, baseOkHttp, debugManagerWrapper, ParamsProvider(app, debugManagerWrapper), jsonConfig,
                headersInterceptor, PingInterceptor(hostManager), loggingInterceptor, remoteConfigManager, dnsResolver
            ),
            hostManager, jsonConfig
        )
    }
    /**
     * Needs webSocketInteractor, tripsInteractor and auctionInteractor, while authRepository needs
     * this service. None of those three reads authRepository, so the first read does not loop. Its
     * SocketAnalyticsImpl is made here and held only by the service.
     */
    val webSocketService by lazy {
        WebSocketService(
            app, NetworkModule.createDohOkHttpClient(baseOkHttp, headersInterceptor, dnsResolver, remoteConfigManager),
            debugManagerWrapper, webSocketInteractor, tripsInteractor, auctionInteractor, locationCenter, voipInteractor,
            remoteConfigManager, loggingInterceptor, SocketAnalyticsImpl(analyticsTracker, remoteConfigManager)
        )
    }

    // Storage and repositories
    val database by lazy { AppDatabase.create(app) }
    /**
     * One data source over the single database from AppDatabase.create, shared by every repository
     * below that takes it.
     */
    val localDataSource by lazy { NewLocalDataSourceImpl(database) }
    /**
     * Trips, favorites and payments repositories share the graph's one memoryCache with many
     * interactors and ViewModels.
     */
    val tripsRepository by lazy { TripsRepositoryImpl(localDataSource, memoryCache) }
    val favoritesRepository by lazy { FavoritesRepositoryImpl(localDataSource, memoryCache) }
    internal val paymentsRepository by lazy { PaymentsRepositoryImpl(localDataSource, memoryCache) }
    internal val pushMessagesRepository by lazy { PushMessagesRepositoryImpl(localDataSource) }
    val notificationsRepository by lazy { NotificationsRepositoryImpl(localDataSource) }
    /**
     * Uses authDataRepository, declared further down; this works because both are lazy, so it is
     * resolved on first read.
     */
    val menuStateRepository by lazy { MenuStateRepositoryImpl(localDataSource, authDataRepository) }
    val itemStore by lazy { ItemStoreImpl(localDataSource) }
    /**
     * The one order state, shared by orderInteractor, orderDeeplinkInteractor,
     * checkOrderInteractor and the order ViewModels in viewModelFactories, so a change made
     * through any of them reaches all orderFlow collectors.
     */
    val orderRepository by lazy { OrderRepositoryImpl() }
    val calculateRepository by lazy { CalculateRepositoryImpl() }
    val jointTripRepository by lazy { JointTripRepositoryImpl(localDataSource) }

    // Interactors
    val authDataRepository by lazy { AuthDataRepositoryImpl(api, accountStorage, database.helloDao()) }
    /**
     * Reading authRepository builds webSocketService, and with it the socket's interactors, if
     * they do not exist yet.
     */
    val authRepository by lazy { AuthRepositoryImpl(api, authDataRepository, webSocketService, prefs) }
    val webSocketInteractor by lazy { WebSocketInteractorImpl(notificationCenter) }
    internal val socketMessagesInteractor by lazy { SocketMessagesInteractorImpl(webSocketInteractor) }
    val tripsInteractor by lazy { TripsInteractorImpl(api, tripsRepository, networkManager) }
    /**
     * Its AuctionOffersStoreImpl is made here and reachable only through this interactor.
     */
    val auctionInteractor by lazy { AuctionInteractorImpl(api, AuctionOffersStoreImpl(), authDataRepository) }
    val tariffsInteractor by lazy { TariffsInteractorImpl(app, itemStore, authDataRepository, api) }
    val paymentsInteractor by lazy { PaymentsInteractorImpl(app, api, memoryCache, authDataRepository, paymentsRepository) }
    /**
     * Private; both debt fetchers below wrap this same repository.
     */
    private val debtRepository by lazy { DebtRepositoryImpl(api) }
    val debtInfoFetcher by lazy { DebtModule.debtInfoFetcher(debtRepository) }
    val debtDetailsFetcher by lazy { DebtModule.debtDetailsFetcher(debtRepository) }
    val favoritesInteractor by lazy { FavoritesInteractorImpl(api, tariffsInteractor, favoritesRepository) }
    val pushMessagesInteractor by lazy { PushMessagesInteractorImpl(api, pushMessagesRepository) }
    val pushTracker by lazy { AnalyticsModule.provideNotificationAnalytics(analyticsTracker) }
    val accountInteractor by lazy { AccountInteractorImpl(api) }
    val notificationsInteractor by lazy { NotificationsInteractorImpl(memoryCache, notificationsRepository) }
    val countryInteractor by lazy { CountryInteractorImpl(authDataRepository, memoryCache) }
    val cityInteractor by lazy { CityInteractorImpl(authDataRepository, api) }
    /**
     * A GooglePushManager is made with it and held only by the settings interactor.
     */
    val settingsInteractor by lazy {
        SettingsInteractorImpl(app, debugManagerWrapper, api, localDataSource, prefs, GooglePushManager(app))
    }
    /**
     * Its ProfileStorageImpl is made here and held only by this interactor.
     */
    val profileInteractor by lazy { ProfileInteractorImpl(authDataRepository, ProfileStorageImpl(), api) }
    val menuInteractor by lazy {
        MenuInteractorImpl(menuStateRepository, webSocketInteractor, socketMessagesInteractor, authDataRepository)
    }
    val phoneScreenProvider by lazy { PhoneScreenProviderImpl() }
    /**
     * Holds orderRepository, and is in turn held by logoutInteractor, orderDeeplinkInteractor,
     * checkOrderInteractor, appController and several ViewModels.
     */
    val orderInteractor by lazy {
        OrderInteractorImpl(
            authDataRepository, calculateRepository, locationCenter, phoneScreenProvider, orderRepository,
            tripsInteractor, favoritesRepository, tariffsInteractor, paymentsInteractor, api
        )
    }
    val addressSearchRepository by lazy { AddressSearchRepositoryImpl(api) }
    val editableTripRepository by lazy { EditableTripRepositoryImpl() }
    internal val editableTripInteractor by lazy { EditableTripInteractorImpl(memoryCache, authRepository, countryInteractor, tariffsInteractor) }
    /**
     * One of two separate CalculateInteractorImpl objects over the same calculateRepository. This
     * one goes to EditTripViewModel, OrderPanelViewModel and OrderServiceViewModel;
     * calculateInteractor goes to the tariff panel factory.
     */
    val tripPriceCalculator by lazy { CalculateInteractorImpl(api, calculateRepository) }
    val newDesignFlag by lazy { NewDesignFlagHolder(authDataRepository, remoteConfigManager, debugManagerWrapper) }
    val suggestAddressInteractor by lazy { SuggestAddressInteractorImpl(locationCenter, settingsInteractor, addressSearchRepository) }
    /**
     * Reading it builds its six dependencies, orderInteractor included, if none of them exists
     * yet.
     */
    val logoutInteractor by lazy { LogoutInteractorImpl(authRepository, suggestAddressInteractor, menuInteractor, tripsInteractor, favoritesInteractor, orderInteractor) }
    val screenNavigator by lazy { NavigateInteractorImpl(app) }
    /**
     * Passes three minutes as 180,000 milliseconds.
     */
    val firstLocationReceiver by lazy { FirstLocationReceiverImpl(locationCenter, TimeUnit.MINUTES.toMillis(3)) }
    val orderDeeplinkRepository by lazy { OrderDeeplinkRepositoryImpl() }
    val orderDeeplinkInteractor by lazy {
        // Holds the same orderRepository, orderDeeplinkRepository and orderInteractor that
        // OrderPanelViewModel also gets directly.
        OrderDeeplinkInteractorImpl(memoryCache, orderRepository, orderDeeplinkRepository, authRepository, orderInteractor, addressSearchRepository)
    }
    val jointTripInteractor by lazy { JointTripInteractorImpl(api, jointTripRepository) }
    val kasproAccountStore by lazy { KasproAccountStoreImpl(memoryCache) }
    val kasproInteractor by lazy { KasproInteractorImpl(api, kasproAccountStore) }
    val chatInteractor by lazy { ChatInteractorImpl(api) }
    val ticketsInteractor by lazy { TicketsInteractorImpl(api) }
    val ticketMessagesInteractor by lazy { TicketMessagesInteractorImpl(authRepository, api) }
    val emergencyPhonesInteractor by lazy { EmergencyPhonesInteractorImpl(api) }
    /**
     * Typed as TripCallService, so readers of this property see only that interface.
     */
    val tripContactsInteractor: TripCallService by lazy { TripContactsInteractorImpl(api, prefs) }
    val driverInteractor by lazy { DriverInteractorImpl(api) }
    val changeCityInteractor by lazy { ChangeCityInteractorImpl(cityInteractor, countryInteractor, authRepository) }
    /**
     * The second CalculateInteractorImpl, kept apart from tripPriceCalculator though it wraps the
     * same calculateRepository.
     */
    val calculateInteractor by lazy { CalculateInteractorImpl(api, calculateRepository) }
    /** The tariff panel's view model, one for each panel's arguments. */
    val tariffsPanelViewModelFactory = object : TariffsPanelViewModelFactory {
        // Reads the lazies only when a panel asks, and makes a new support analytics object for
        // each ViewModel.
        override fun create(args: Bundle?) = TariffsPanelViewModel(
            tariffsInteractor, calculateInteractor, AnalyticsModule.provideSupportAnalytics(analyticsTracker), memoryCache, args
        )
    }
    val onboardingInteractor by lazy { OnboardingInteractorImpl(localDataSource) }
    /**
     * Needs only api; AdditionalOptionsViewModel gets it as its order submitter.
     */
    val orderSubmitter by lazy { OrderInteractorImpl2(api) }
    /**
     * Typed as ValueProcessor; it holds the shared orderRepository together with the order, tariff
     * and country interactors.
     */
    val checkOrderInteractor: ValueProcessor by lazy { CheckOrderInteractorImpl(orderRepository, orderInteractor, tariffsInteractor, countryInteractor) }
    val wearTripMessenger by lazy { WearTripMessengerImpl(app) }
    val addressInteractor by lazy { AddressInteractorImpl(api) }
    val loginViewModelFactory by lazy { LoginViewModelFactory(authRepository, countryInteractor) }
    val loginCodeAnalytics by lazy { AnalyticsModule.provideFeedbackAnalytics(analyticsTracker) }
    val profileAnalytics by lazy { AnalyticsModule.provideWalletAnalytics(analyticsTracker) }
    /**
     * Built from the tracker and profileAnalytics, so reading it also creates profileAnalytics.
     */
    val loginAnalytics by lazy { AnalyticsModule.provideProfileStatsAnalytics(analyticsTracker, profileAnalytics) }
    val phoneLoginAnalytics by lazy { AnalyticsModule.provideSupportChatAnalytics(analyticsTracker) }
    val promoCodeAnalytics by lazy { AnalyticsModule.provideRideAnalytics(analyticsTracker) }
    val cityAnalytics by lazy { AnalyticsModule.provideMenuAnalytics(analyticsTracker) }
    val cpfConfirmTracker by lazy { AnalyticsModule.provideCardAnalytics(analyticsTracker) }
    val requiredProfileViewModelFactory by lazy { RequiredProfileViewModelFactory(profileInteractor) }
    val tripsAnalytics by lazy { AnalyticsModule.provideTripsAnalytics(analyticsTracker) }
    val mainScreenAnalytics by lazy { AnalyticsModule.provideMainScreenAnalytics(analyticsTracker, debugManagerWrapper, memoryCache) }
    val menuAnalytics by lazy { AnalyticsModule.provideOnboardingAnalytics(analyticsTracker) }
    val kasproAnalytics by lazy { AnalyticsModule.provideCompanyAnalytics(analyticsTracker) }
    val favoritesAnalytics by lazy { AnalyticsModule.provideBalanceAnalytics(analyticsTracker) }

    // Start screens and the screens' base
    val remoteStringManager by lazy { strings.RemoteStringManager(api) }
    val mapInitializer by lazy { map.MapInitializer() }
    /**
     * Taken from NetworkModule.createRemoteDnsConfig over remoteConfigManager; fillBaseActivity2
     * puts it in each BaseActivity2's captchaManager.
     */
    val captchaManager by lazy { NetworkModule.createRemoteDnsConfig(remoteConfigManager) }
    val universalDialogAnalytics by lazy { AnalyticsModule.provideDriverAnalytics(analyticsTracker) }
    val permissionAnalytics by lazy { AnalyticsModule.provideOrderAnalytics(analyticsTracker) }
    /**
     * Gets its own notification analytics object from the provider, not the pushTracker instance.
     */
    val splashTracker by lazy {
        AnalyticsModule.provideNotificationTrackingAnalytics(analyticsTracker, prefs, AnalyticsModule.provideNotificationAnalytics(analyticsTracker))
    }
    val analyticsInteractor by lazy { AnalyticsInteractorImpl(api, prefs, memoryCache) }

    // Trip
    val chatAnalytics by lazy { ChatAnalyticsImpl(analyticsTracker) }
    val tripCancelService by lazy { TripPenaltyInteractorImpl(api) }
    val cancelReasonsInteractor by lazy { TripCancelReasonsInteractorImpl(api) }
    val waitDriverOffersInteractor by lazy {
        // Its WaitDriverOfferRepositoryImpl is made here and reachable only through this
        // interactor.
        WaitDriverOffersInteractorImpl(tariffsInteractor, tripsInteractor, WaitDriverOfferRepositoryImpl(remoteConfigManager))
    }

    // Tracking service
    val voipInteractor by lazy { VoIpInteractor(app) }
    val offerNotifier by lazy { OfferNotifier(app) }
    val pushHandler by lazy {
        // Reading it builds authRepository and pushMessagesInteractor, and through them the socket
        // service and api, if they do not exist yet.
        MainPushHandler(app, notificationCenter, authRepository, notificationsInteractor, accountStorage, settingsInteractor, pushMessagesInteractor)
    }
    val actionDispatcher by lazy { TripFieldsHandlerManagerImpl(api, tariffsInteractor, remoteConfigManager) }
    val trackingServiceAnalytics by lazy { AnalyticsModule.provideTrackingServiceAnalytics(analyticsTracker) }
    /**
     * The same repository goes to identityInteractor and to the identity and login ViewModels.
     */
    internal val userIdentityRepository by lazy { UserIdentityRepositoryImpl(localDataSource, remoteConfigManager) }
    internal val mediaStoreSource by lazy {
        // A new CloudStorageRepository is made with it and held only by this interactor.
        FirebaseCloudStorageInteractorImpl(CloudStorageRepository(app), authRepository, debugManagerWrapper)
    }
    val documentRecognizer by lazy { MlKitInteractorImpl(app) }
    val identityInteractor by lazy {
        // Shares userIdentityRepository and mediaStoreSource with IdentityViewModel, which also
        // gets both directly.
        IdentityInteractorImpl(userIdentityRepository, authRepository, mediaStoreSource, debugManagerWrapper)
    }
}
