/*
 * Supplies the components Hilt's runtime asks for as plain classes; each hands screens and
 * ViewModels their dependencies straight from the one AppGraph. Builders make a retained component
 * per build call, each with its own retained lifecycle. Activity and fragment components keep the
 * screen they were built for and fill it through inject methods, which the screen's Hilt base
 * calls after casting the component to its interface. ViewModels are made through a map from class
 * name to maker. The map is rebuilt on every call, every maker ignores its SavedStateHandle, and
 * each maker call builds a new ViewModel over the graph's shared lazies.
 */
package app.di

import app.analytics.ServiceAnalyticsImpl
import android.app.Activity
import analytics.OrderFilter
import com.priravik.priravik.feature.onboarding.OnboardingActivity
import com.priravik.priravik.feature.onboarding.OnboardingActivityEntryPoint
import com.priravik.priravik.feature.ticket.TicketActivity
import com.priravik.priravik.feature.ticket.TicketActivityInjector
import com.priravik.priravik.feature.map.MapLayerFragment
import com.priravik.priravik.feature.map.OrderMapFragment
import com.priravik.priravik.feature.trip.cancel.penalty.CancelTripPenaltyActivity
import com.priravik.priravik.feature.trip.cancel.penalty.CancelTripPenaltyActivityInjector
import mapinjection.MapFragmentComponent
import mapinjection.OrderMapFragmentComponent
import com.priravik.priravik.feature.edittrip.EditTripActivity
import com.priravik.priravik.feature.edittrip.EditTripComponent
import app.emergency.EmergencyPhoneFragment
import com.priravik.priravik.feature.emergency.EmergencyPhoneFragmentComponent
import com.priravik.priravik.feature.joint_trip.ResultsJointTripViewModel
import com.priravik.priravik.feature.joint_trip.SearchJointTripViewModel
import com.priravik.priravik.feature.kaspro.KasproWalletTopUpViewModel
import com.priravik.priravik.feature.kaspro.CreateKasproConfirmCodeViewModel
import com.priravik.priravik.feature.kaspro.CreateKasproPersonalInfoViewModel
import agreement.OrderPanelFragmentComponent
import com.priravik.priravik.feature.order.OrderPanelFragment
import com.priravik.priravik.feature.order_service.OrderServiceFragment
import com.priravik.priravik.feature.order_service.OrderServiceFragmentComponent
import com.priravik.priravik.feature.payments.account.PaymentAccountActivity
import com.priravik.priravik.feature.payments.account.PaymentAccountActivityComponent
import com.priravik.priravik.feature.payments.account.details.PaymentDetailsFragmentComponent
import com.priravik.priravik.feature.payments.account.replenish.ReplenishAccountFragmentComponent
import com.priravik.priravik.feature.payments.panel.PaymentMethodsViewModel
import com.priravik.priravik.feature.preferences.DecorActivity
import com.priravik.priravik.feature.preferences.DecorActivityComponent
import com.priravik.priravik.feature.preferences.PreferencesActivity
import com.priravik.priravik.feature.preferences.PreferencesActivityComponent
import com.priravik.priravik.feature.premium.PremiumDetailsActivity
import com.priravik.priravik.feature.premium.PremiumDetailsActivityComponent
import com.priravik.priravik.feature.premium.PremiumDetailsActivityInjector
import payment.details.PaymentDetailsFragment
import replenish.account.view.ReplenishAccountFragment
import app.activity.ActivityHandler
import app.di3.AnalyticsModule
import app.di3.MainFeatureFactory
import app.updates.AppsUpdatesManager
import com.priravik.priravik.api.ActionHandlerManager
import com.priravik.priravik.feature.cities.CitiesActivity
import com.priravik.priravik.feature.cities.CitiesComponent
import com.priravik.priravik.feature.confirm_driver.ConfirmDriverActivity
import com.priravik.priravik.feature.confirm_driver.ConfirmDriverComponent
import com.priravik.priravik.feature.confirm_driver.ConfirmDriverPresenter
import com.priravik.priravik.feature.confirm_driver.ConfirmDriverViewModel
import com.priravik.priravik.feature.core.BaseViewFragment
import com.priravik.priravik.feature.cpf.CPFActivity
import com.priravik.priravik.feature.cpf.CPFComponent
import com.priravik.priravik.feature.cpf.ConfirmIdentityActivity
import com.priravik.priravik.feature.photo.ViewPhotoActivity
import com.priravik.priravik.feature.photo.ViewPhotoActivityComponent
import com.priravik.priravik.feature.identity.IdentityActivity
import com.priravik.priravik.feature.identity.IdentityComponent
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.login.LoginActivityComponent
import com.priravik.priravik.feature.login.LoginCodeFragment
import com.priravik.priravik.feature.login.LoginCodeViewModel
import com.priravik.priravik.feature.login.LoginDialogFragmentInjector
import com.priravik.priravik.feature.login.LoginFragmentInjector
import com.priravik.priravik.feature.login.LoginPhoneFragment
import com.priravik.priravik.feature.login.LoginViewModel
import com.priravik.priravik.feature.main.MainActivityComponent
import com.priravik.priravik.feature.main.MainActivityInjectors
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.main.MainPresenter
import com.priravik.priravik.feature.main.favorites.FavoritesFragment
import com.priravik.priravik.feature.main.favorites.FavoritesFragmentInjectors
import com.priravik.priravik.feature.main.menu.MenuFragment
import com.priravik.priravik.feature.main.trips.TripsFragment
import com.priravik.priravik.feature.main.trips.TripsFragmentInjector
import com.priravik.priravik.feature.map.OrderMapViewModel
import com.priravik.priravik.feature.notifications.NotificationsActivity
import com.priravik.priravik.feature.notifications.NotificationsActivityEntryPoint
import com.priravik.priravik.utils.applinks.HostsActivity
import com.priravik.priravik.utils.applinks.HostsActivityInjector
import com.priravik.priravik.utils.applinks.AppLinkActivity
import com.priravik.priravik.utils.applinks.AppLinkActivityInjector
import com.priravik.priravik.utils.applinks.LoginProxyActivity
import com.priravik.priravik.utils.applinks.LoginProxyActivityInjector
import com.priravik.priravik.feature.loader.LoaderActivity
import com.priravik.priravik.feature.loader.LoaderActivityComponent
import com.priravik.priravik.feature.loader.LoaderNotificationActionViewModel
import com.priravik.priravik.feature.options.additional.AdditionalOptionsActivity
import com.priravik.priravik.feature.options.additional.AdditionalOptionsEntryPoint
import com.priravik.priravik.feature.options.additional.AdditionalOptionsViewModel
import com.priravik.priravik.feature.order.OrderPanelViewModel
import com.priravik.priravik.feature.order_service.OrderServiceViewModel
import com.priravik.priravik.feature.premium.PremiumProgramComponent
import com.priravik.priravik.feature.premium.PremiumProgramFragment
import com.priravik.priravik.feature.profile.ProfileActivity
import com.priravik.priravik.feature.profile.ProfileActivityComponent
import com.priravik.priravik.feature.profile.ProfileActivityViewModel
import com.priravik.priravik.feature.profile.ProfileFragment
import com.priravik.priravik.feature.profile.ProfileFragmentComponent
import com.priravik.priravik.feature.profile.required.RequiredProfileFragment
import com.priravik.priravik.feature.profile.required.RequiredProfileFragmentInjector
import com.priravik.priravik.feature.route.OrderRoutePointsViewModel
import com.priravik.priravik.feature.route.TripRoutePointsViewModel
import com.priravik.priravik.feature.trip.TripActivity
import com.priravik.priravik.feature.trip.TripActivityInjector
import com.priravik.priravik.feature.voip.VoIpCallActivity
import com.priravik.priravik.feature.voip.VoIpCallActivityInjector
import com.priravik.priravik.feature.trip.review.ReviewTripActivity
import com.priravik.priravik.feature.trip.review.ReviewTripActivityInjector
import com.priravik.priravik.feature.trip.review.ReviewTripViewModel
import favorites.FavoritesFragmentComponent
import favorites.ShortcutCreator
import injection.TripsFragmentComponent
import menu.MenuFragmentInjector
import com.priravik.priravik.feature.main.favorites.FavoritesViewModel
import com.priravik.priravik.feature.main.menu.MenuViewModel
import com.priravik.priravik.feature.main.trips.TripsViewModel
import androidx.fragment.app.Fragment
import com.priravik.priravik.feature.legal_info.LegalInfoViewModel
import com.priravik.priravik.feature.trip.TripViewModel
import com.priravik.priravik.feature.trip.wait_driver_offer.WaitDriverOffersViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.analytics.AddTemplateTrackerImpl
import com.priravik.priravik.feature.edittrip.EditTripTariffsViewModel
import com.priravik.priravik.feature.edittrip.EditTripViewModel
import com.priravik.priravik.feature.emergency.EmergencyPhonesViewModel
import com.priravik.priravik.feature.profile.ProfileFragmentViewModel
import com.priravik.priravik.feature.order.CreateOrderFlowViewModel
import com.priravik.priravik.feature.order.OrderJointTripsViewModel
import com.priravik.priravik.feature.order.rent_car_agreement.RentCarAgreementViewModel
import com.priravik.priravik.feature.order.OrderTariffsViewModel
import com.priravik.priravik.feature.template.EditFavoriteAddressViewModel
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider
import com.priravik.priravik.feature.cities.CoroutineLauncher
import com.priravik.priravik.feature.cpf.CPFViewModel
import com.priravik.priravik.feature.notifications.NotificationsViewModel
import com.priravik.priravik.feature.other.web.WebViewViewModel
import com.priravik.priravik.feature.identity.IdentityViewModel
import com.priravik.priravik.feature.payments.account.PaymentAccountViewModel
import com.priravik.priravik.feature.payments.account.details.PaymentDetailsViewModel
import com.priravik.priravik.feature.payments.account.history.PaymentHistoryViewModel
import com.priravik.priravik.feature.payments.account.replenish.ReplenishAccountViewModel
import com.priravik.priravik.feature.premium.PremiumProgramViewModel
import com.priravik.priravik.feature.trip.cancel.penalty.CancelTripPenaltyViewModel

/*
 * Hand-written stand-ins for the components Hilt's processor would generate. The hilt-android runtime
 * (ActivityComponentManager, FragmentComponentManager, DefaultViewModelFactories) asks the Application
 * for [SingletonComponentImpl] and walks down: retained -> activity -> fragment, and a ViewModel
 * component per ViewModel. Every object comes from the one container, [AppGraph].
 *
 * A screen that comes in adds its inject interface to [ActivityComponentImpl] or [FragmentComponentImpl]
 * with one method that sets its fields from [graph]; a ViewModel adds one line to [viewModelFactories].
 */

/** The ViewModels made through Hilt's factory: class name -> how to make it from the container. */
internal fun viewModelFactories(graph: AppGraph): Map<String, (SavedStateHandle) -> ViewModel> = mapOf(
    OrderTariffsViewModel::class.java.name to { _ ->
        OrderTariffsViewModel(graph.orderRepository, graph.authRepository, graph.orderInteractor, graph.tariffsInteractor,
            graph.suggestAddressInteractor, graph.memoryCache)
    },
    CreateOrderFlowViewModel::class.java.name to { _ -> CreateOrderFlowViewModel(graph.orderRepository, graph.remoteConfigManager) },
    RentCarAgreementViewModel::class.java.name to { _ -> RentCarAgreementViewModel(graph.orderRepository) },
    OrderJointTripsViewModel::class.java.name to { _ -> OrderJointTripsViewModel(graph.orderRepository, graph.jointTripInteractor) },
    EditTripViewModel::class.java.name to { _ -> with(graph) {
        // Gets tripPriceCalculator, not calculateInteractor. It also gets the
        // editableTripRepository shared with the edit-trip tariffs and trip route points
        // ViewModels.
        EditTripViewModel(tripsInteractor, favoritesInteractor, editableTripRepository, tripPriceCalculator, paymentsInteractor,
            editableTripInteractor, authRepository)
    } },
    EmergencyPhonesViewModel::class.java.name to { _ -> EmergencyPhonesViewModel(graph.emergencyPhonesInteractor, graph.phoneScreenProvider) },
    ProfileFragmentViewModel::class.java.name to { _ -> with(graph) {
        // Shares authRepository, profileInteractor and memoryCache with the menu and identity
        // ViewModels, as each reads the same lazies.
        ProfileFragmentViewModel(authRepository, profileInteractor, phoneScreenProvider, memoryCache)
    } },
    EditTripTariffsViewModel::class.java.name to { _ ->
        EditTripTariffsViewModel(graph.editableTripRepository, graph.editableTripInteractor, graph.tripsInteractor,
            graph.tariffsInteractor, graph.memoryCache)
    },
    MenuViewModel::class.java.name to { _ -> with(graph) {
        // Gets the same kasproAccountStore and kasproInteractor instances as the Kaspro ViewModels
        // and PaymentMethodsViewModel below.
        MenuViewModel(
            debugManagerWrapper, remoteConfigManager, onboardingInteractor, kasproAccountStore, kasproInteractor,
            authRepository, paymentsInteractor, phoneScreenProvider, profileInteractor, menuInteractor,
            notificationsInteractor, pictureCache, memoryCache
        )
    } },
    TripsViewModel::class.java.name to { _ -> with(graph) {
        // Gets tripsAnalytics, the same instance injectTripsFragment hands to TripsFragment.
        TripsViewModel(
            authRepository, paymentsInteractor, tariffsInteractor, tripsInteractor, orderInteractor, tripsAnalytics,
            memoryCache, debugManagerWrapper
        )
    } },
    FavoritesViewModel::class.java.name to { _ -> with(graph) {
        // Holds the shared orderRepository, so a favorite it places into the order reaches every
        // ViewModel collecting orderFlow.
        FavoritesViewModel(
            memoryCache, favoritesInteractor, authRepository, orderRepository, orderInteractor,
            suggestAddressInteractor, debugManagerWrapper
        )
    } },
    TripViewModel::class.java.name to { _ -> TripViewModel(graph.tripsInteractor, graph.auctionInteractor, graph.chatInteractor,
        graph.ticketsInteractor, graph.tripCancelService, graph.api, graph.webSocketService, graph.memoryCache) },
    WaitDriverOffersViewModel::class.java.name to { _ -> WaitDriverOffersViewModel(graph.tripsInteractor, graph.waitDriverOffersInteractor) },
    LegalInfoViewModel::class.java.name to { _ -> LegalInfoViewModel(graph.api) },
    CancelTripPenaltyViewModel::class.java.name to { _ -> CancelTripPenaltyViewModel(graph.tripCancelService) },
    CoroutineLauncher::class.java.name to { _ -> CoroutineLauncher(graph.authRepository, graph.cityInteractor, graph.countryInteractor) },
    CPFViewModel::class.java.name to { _ -> CPFViewModel(graph.profileInteractor) },
    EditFavoriteAddressViewModel::class.java.name to { _ -> EditFavoriteAddressViewModel(graph.authRepository, graph.favoritesInteractor, AddTemplateTrackerImpl(graph.analyticsTracker)) },
    LoaderNotificationActionViewModel::class.java.name to { _ -> LoaderNotificationActionViewModel(graph.pushMessagesInteractor) },
    NotificationsViewModel::class.java.name to { _ ->
        NotificationsViewModel(graph.memoryCache, graph.notificationsInteractor, graph.pushMessagesInteractor)
    },
    WebViewViewModel::class.java.name to { _ -> WebViewViewModel(graph.authRepository, graph.accountInteractor, graph.debugManagerWrapper) },
    PaymentAccountViewModel::class.java.name to { _ -> PaymentAccountViewModel(graph.authRepository, graph.paymentsInteractor) },
    PaymentDetailsViewModel::class.java.name to { _ -> PaymentDetailsViewModel(graph.authRepository, graph.paymentsInteractor) },
    PaymentHistoryViewModel::class.java.name to { _ -> PaymentHistoryViewModel(graph.paymentsInteractor) },
    ReplenishAccountViewModel::class.java.name to { _ -> ReplenishAccountViewModel(graph.paymentsInteractor) },
    PremiumProgramViewModel::class.java.name to { _ -> PremiumProgramViewModel(graph.authRepository, graph.api) },
    IdentityViewModel::class.java.name to { _ -> with(graph) {
        // Gets the same userIdentityRepository and mediaStoreSource that identityInteractor holds.
        IdentityViewModel(userIdentityRepository, authRepository, profileInteractor, documentRecognizer, mediaStoreSource, debugManagerWrapper)
    } },
    LoginViewModel::class.java.name to { _ ->
        LoginViewModel(graph.screenNavigator, graph.authRepository, graph.identityInteractor, graph.userIdentityRepository)
    },
    LoginCodeViewModel::class.java.name to { _ ->
        LoginCodeViewModel(graph.networkManager, graph.authRepository, graph.logoutInteractor, graph.profileInteractor, graph.loginCodeAnalytics)
    },
    OrderMapViewModel::class.java.name to { _ -> with(graph) {
        // Reads and writes the same OrderRepositoryImpl as the order panel, route points and
        // tariffs ViewModels. A change made here therefore reaches their orderFlow collectors,
        // provided it changes the order's JSON.
        OrderMapViewModel(
            orderRepository, calculateRepository, authRepository, settingsInteractor, orderInteractor, addressSearchRepository,
            suggestAddressInteractor, changeCityInteractor, cityInteractor, driverInteractor, tariffsInteractor,
            remoteConfigManager, locationCenter, prefs
        )
    } },
    OrderRoutePointsViewModel::class.java.name to { _ ->
        OrderRoutePointsViewModel(graph.authRepository, graph.orderInteractor, graph.orderRepository, graph.memoryCache)
    },
    OrderPanelViewModel::class.java.name to { _ -> with(graph) {
        // Gets orderDeeplinkRepository, orderRepository and orderInteractor directly, and again
        // through orderDeeplinkInteractor, which holds the same three objects. It also gets
        // checkOrderInteractor, typed as ValueProcessor.
        OrderPanelViewModel(
            memoryCache, prefs, firstLocationReceiver, orderRepository, userIdentityRepository, authRepository,
            tripPriceCalculator, calculateRepository, orderDeeplinkRepository, orderInteractor, checkOrderInteractor,
            tariffsInteractor, paymentsInteractor, suggestAddressInteractor, changeCityInteractor, tripsInteractor,
            identityInteractor, orderDeeplinkInteractor, remoteConfigManager
        )
    } },
    OrderServiceViewModel::class.java.name to { _ -> with(graph) {
        // Gets the same tripPriceCalculator as OrderPanelViewModel and the same
        // checkOrderInteractor over the shared order.
        OrderServiceViewModel(orderInteractor, checkOrderInteractor, authRepository, authDataRepository, tripPriceCalculator, paymentsInteractor)
    } },
    TripRoutePointsViewModel::class.java.name to { _ -> with(graph) {
        // Shares editableTripRepository and editableTripInteractor with the edit-trip ViewModels,
        // so all three work on one editable trip store.
        TripRoutePointsViewModel(editableTripRepository, editableTripInteractor, tripsInteractor, authRepository, changeCityInteractor, memoryCache)
    } },
    ReviewTripViewModel::class.java.name to { _ -> ReviewTripViewModel(graph.authRepository, graph.tripsInteractor, graph.remoteConfigManager) },
    AdditionalOptionsViewModel::class.java.name to { _ -> with(graph) {
        // orderSubmitter is the OrderInteractorImpl2 built over api alone, not the orderInteractor
        // the other order ViewModels get.
        AdditionalOptionsViewModel(api, authRepository, tariffsInteractor, phoneScreenProvider, memoryCache, remoteConfigManager, orderSubmitter)
    } },
    ProfileActivityViewModel::class.java.name to { _ -> ProfileActivityViewModel(graph.authRepository, graph.logoutInteractor) },
    KasproWalletTopUpViewModel::class.java.name to { _ -> KasproWalletTopUpViewModel(graph.kasproInteractor) },
    CreateKasproPersonalInfoViewModel::class.java.name to { _ ->
        CreateKasproPersonalInfoViewModel(graph.api, graph.authRepository, graph.phoneScreenProvider)
    },
    CreateKasproConfirmCodeViewModel::class.java.name to { _ -> with(graph) {
        // Shares onboardingInteractor and kasproAccountStore with PaymentMethodsViewModel and
        // MenuViewModel.
        CreateKasproConfirmCodeViewModel(api, onboardingInteractor, kasproAccountStore, authRepository, phoneScreenProvider)
    } },
    PaymentMethodsViewModel::class.java.name to { _ -> with(graph) {
        // Gets the same kasproAccountStore as the Kaspro ViewModels, read from the graph at the
        // time the maker runs.
        PaymentMethodsViewModel(kasproAccountStore, onboardingInteractor, paymentsInteractor, networkManager, memoryCache)
    } },
    ResultsJointTripViewModel::class.java.name to { _ -> ResultsJointTripViewModel(graph.jointTripInteractor, graph.authRepository) },
    SearchJointTripViewModel::class.java.name to { _ -> SearchJointTripViewModel(graph.authRepository) },
)

/**
 * The object BaseApplication.generatedComponent returns. The runtime casts it to whichever entry
 * point it needs, so it implements each entry point asked of the application.
 */
class SingletonComponentImpl(val graph: AppGraph) : GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    // Each build makes a new retained component over the same graph; the runtime decides when to
    // build one.
    override fun retainedComponentBuilder() = ActivityRetainedComponentBuilder { RetainedComponentImpl(graph) }

    // No value is given for the flag, so the runtime falls back to its default.
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
}

class RetainedComponentImpl(val graph: AppGraph) : ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    /**
     * Returned unchanged on every call, so listeners the runtime adds and later clears all go to
     * this one retained lifecycle.
     */
    private val lifecycle = RetainedLifecycleImpl()

    override fun getActivityRetainedLifecycle() = lifecycle

    /**
     * A fresh builder on each call. The activity must be set before build, or activity!! throws
     * NullPointerException; the runtime sets it first.
     */
    override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
        private var activity: Activity? = null
        override fun activity(activity: Activity): ActivityComponentBuilder = apply { this.activity = activity }
        override fun build(): ActivityComponent = ActivityComponentImpl(graph, activity!!)
    }
}

/**
 * Built once for each activity with the activity it serves. It implements every activity inject
 * interface, so any screen's Hilt base can cast it to its own.
 */
class ActivityComponentImpl(val graph: AppGraph, val activity: Activity) : ActivityComponent, GeneratedComponent,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    DefaultViewModelFactories.ActivityEntryPoint,
    MainActivityComponent, LoginActivityComponent, CitiesComponent, CPFComponent, IdentityComponent,
    ProfileActivityComponent, NotificationsActivityEntryPoint, TripActivityInjector, ConfirmDriverComponent,
    ReviewTripActivityInjector, AdditionalOptionsEntryPoint, EditTripComponent, PreferencesActivityComponent,
    PremiumDetailsActivityComponent, DecorActivityComponent, PaymentAccountActivityComponent, CancelTripPenaltyActivityInjector,
    OnboardingActivityEntryPoint, TicketActivityInjector, com.priravik.priravik.feature.cpf.ActivityComponent,
    ViewPhotoActivityComponent, HostsActivityInjector, VoIpCallActivityInjector, LoaderActivityComponent,
    AppLinkActivityInjector, LoginProxyActivityInjector {

    // Each screen's inject method fills its base's fields first (BaseScreenComponents), then its own.

    override fun injectMainActivity(activity: MainActivityV2) = with(graph) {
        // Base fields are set before the presenter is built and before the screen's own fields.
        fillBaseActivity2(activity)
        // The presenter, its AppsUpdatesManager and its ActionHandlerManager are new for each
        // injection; everything else passed in is a shared graph object.
        val presenter = MainFeatureFactory.createMainFeature(
            activity, orderDeeplinkRepository, authRepository, suggestAddressInteractor, orderInteractor, cityInteractor,
            tripsInteractor, screenNavigator, paymentsInteractor, tariffsInteractor, AppsUpdatesManager(remoteConfigManager),
            pushMessagesInteractor, menuInteractor, notificationsInteractor, changeCityInteractor, logoutInteractor,
            newDesignFlag, remoteConfigManager, debugManagerWrapper, ActionHandlerManager(api)
        )
        // The cast requires createMainFeature to return a MainPresenter; anything else throws
        // ClassCastException. The presenter is set before the screen analytics.
        MainActivityInjectors.setMainActivityProfile(activity, presenter as MainPresenter)
        MainActivityInjectors.setMainActivityPayments(activity, mainScreenAnalytics)
    }

    override fun injectLoginActivity(activity: LoginActivity) {
        graph.fillBaseActivity2(activity)
        // loginAnalytics is the same lazy instance LoginPhoneFragment gets in its own injection.
        activity.loginAnalytics = graph.loginAnalytics
    }

    override fun inject(activity: CitiesActivity) {
        graph.fillBaseActivity2(activity)
        // cityAnalytics is the graph's single instance, so every CitiesActivity shares it.
        activity.cityAnalytics = graph.cityAnalytics
    }

    override fun inject(activity: CPFActivity) {
        graph.fillBaseActivity2(activity)
        activity.cpfConfirmTracker = graph.cpfConfirmTracker
    }

    /**
     * Only the base fields; IdentityActivity sets nothing of its own here.
     */
    override fun inject(activity: IdentityActivity) = graph.fillBaseActivity2(activity)

    override fun inject(activity: ConfirmIdentityActivity) {
        graph.fillBaseActivity2(activity)
        // A new analytics object on each injection, since the provider runs here rather than in a
        // graph lazy.
        activity.analytics = AnalyticsModule.provideHistoryAnalytics(graph.analyticsTracker)
    }

    /**
     * Only BaseActivity's fields: none of BaseActivity2's, such as captchaManager or
     * paymentsInteractor, are set here.
     */
    override fun injectViewPhotoActivity(activity: ViewPhotoActivity) = graph.fillBaseActivity(activity)

    /**
     * Like ViewPhotoActivity, only BaseActivity's fields are filled.
     */
    override fun injectVoIpCallActivity(activity: VoIpCallActivity) = graph.fillBaseActivity(activity)

    /**
     * Delegates to the helper in BaseScreenComponents, so ProfileActivity is filled the same way
     * from either path.
     */
    override fun injectProfileActivity(activity: ProfileActivity) = graph.injectProfileActivity(activity)

    /**
     * Delegates to injectNotificationsActivity, which adds pushTracker on top of the BaseActivity2
     * fields.
     */
    override fun injectActivity(activity: NotificationsActivity) = graph.injectNotificationsActivity(activity)

    /**
     * Hosts, loader, app link and login proxy activities get the BaseActivity2 fields and nothing
     * else.
     */
    override fun injectHostsActivity(activity: HostsActivity) = graph.fillBaseActivity2(activity)

    override fun injectLoaderActivity(activity: LoaderActivity) = graph.fillBaseActivity2(activity)

    override fun injectAppLinkActivity(activity: AppLinkActivity) = graph.fillBaseActivity2(activity)

    override fun injectLoginProxyActivity(activity: LoginProxyActivity) = graph.fillBaseActivity2(activity)

    override fun injectActivity(activity: AdditionalOptionsActivity) {
        graph.fillBaseActivity2(activity)
        // A new insurance analytics object for each activity; OrderServiceFragment gets its own
        // from the same provider.
        activity.eopAnalytics = AnalyticsModule.provideInsuranceAnalytics(graph.analyticsTracker)
    }

    override fun injectTripActivity(tripActivity: TripActivity) {
        // fillBaseMap also sets mapInitializer. The ActivityHandler is built over this activity,
        // and each provider call makes a new analytics object with a new OrderFilter.
        graph.fillBaseMap(tripActivity)
        tripActivity.imageLoader = ActivityHandler(tripActivity)
        tripActivity.tripAnalytics = AnalyticsModule.provideFilteredAnalytics(graph.analyticsTracker, OrderFilter())
        tripActivity.routeHelper = AnalyticsModule.provideVehicleAnalytics(graph.analyticsTracker)
    }

    override fun inject(activity: ConfirmDriverActivity) {
        graph.fillBaseActivity2(activity)
        activity.orderIdTracker = AnalyticsModule.provideSearchAnalytics(graph.analyticsTracker)
        // A maker rather than a ViewModel: each call with a trip id builds a new
        // ConfirmDriverViewModel and reads the graph's lazies only at that time.
        activity.singletonComponent = ConfirmDriverPresenter { tripId ->
            ConfirmDriverViewModel(graph.tripsInteractor, graph.actionDispatcher, graph.remoteConfigManager, graph.memoryCache, tripId)
        }
    }

    /**
     * Only BaseActivity2's fields; the review ViewModel comes separately, from viewModelFactories.
     */
    override fun inject(reviewTripActivity: ReviewTripActivity) = graph.fillBaseActivity2(reviewTripActivity)

    override fun inject(activity: EditTripActivity) {
        graph.fillBaseActivity2(activity)
        // A new invite analytics object on each injection, next to the graph's shared
        // favoritesAnalytics.
        activity.analytics = AnalyticsModule.provideInviteAnalytics(graph.analyticsTracker)
        activity.favoriteAnalytics = graph.favoritesAnalytics
    }

    override fun injectActivity(activity: OnboardingActivity) {
        graph.fillBaseActivity2(activity)
        // A new analytics object from the provider for each onboarding activity.
        activity.introEventSink = AnalyticsModule.provideTripAnalytics(graph.analyticsTracker)
    }

    override fun injectTicketActivity(ticketActivity: TicketActivity) = graph.fillBaseActivity2(ticketActivity)

    override fun inject(activity: CancelTripPenaltyActivity) {
        graph.fillBaseActivity2(activity)
        // A new object from the provider, set on each injection.
        activity.tripRepository = AnalyticsModule.provideLoginAnalytics(graph.analyticsTracker)
    }

    override fun injectPreferencesActivity(preferencesActivity: PreferencesActivity) {
        graph.fillBaseActivity2(preferencesActivity)
        // A new analytics object on each injection.
        preferencesActivity.preferencesActivityAnalytics = AnalyticsModule.provideAddressAnalytics(graph.analyticsTracker)
    }

    override fun injectPremiumDetailsActivity(premiumDetailsActivity: PremiumDetailsActivity) {
        graph.fillBaseActivity2(premiumDetailsActivity)
        // Set through a static injector helper rather than a field; it gets promoCodeAnalytics,
        // the same instance PremiumProgramFragment and the login fragments get.
        PremiumDetailsActivityInjector.injectPremiumDetailsActivity(premiumDetailsActivity, graph.promoCodeAnalytics)
    }

    override fun injectDecorActivity(decorActivity: DecorActivity) {
        graph.fillBaseActivity2(decorActivity)
        decorActivity.appIconTracker = AnalyticsModule.provideBookingAnalytics(graph.analyticsTracker)
        // The same AppIconManager that BaseApplication handed to the application, so both act on
        // one manager.
        decorActivity.appIconManager = graph.appIconManager
        decorActivity.appPreferences = graph.prefs
    }

    override fun injectPaymentAccountActivity(paymentAccountActivity: PaymentAccountActivity) {
        graph.fillBaseActivity2(paymentAccountActivity)
        paymentAccountActivity.paymentsAnalytics = AnalyticsModule.provideAuthAnalytics(graph.analyticsTracker)
        // The same two providers serve PaymentDetailsFragment, but each call makes a separate
        // object. The debt-related one also holds paymentsInteractor.
        paymentAccountActivity.arrearsContract = AnalyticsModule.providePaymentAnalytics(graph.analyticsTracker, graph.paymentsInteractor)
    }

    /**
     * A new factory on each call, built from the class-name keys of viewModelFactories and a
     * builder over this graph.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        internalFactoryFactory(graph)

    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        private var fragment: Fragment? = null
        override fun fragment(fragment: Fragment): FragmentComponentBuilder = apply { this.fragment = fragment }
        // Like the activity builder: the fragment must be set before build, or fragment!! throws.
        override fun build() = FragmentComponentImpl(graph, fragment!!)
    }
}

/**
 * Built once for each fragment and holding that fragment; it implements every fragment inject
 * interface that the screens' bases cast to.
 */
class FragmentComponentImpl(val graph: AppGraph, val fragment: Fragment) :
    dagger.hilt.android.components.FragmentComponent, GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint, com.priravik.priravik.feature.core.FragmentComponent,
    MenuFragmentInjector, TripsFragmentComponent, FavoritesFragmentComponent, LoginDialogFragmentInjector,
    LoginFragmentInjector, RequiredProfileFragmentInjector, PremiumProgramComponent, ProfileFragmentComponent,
    OrderPanelFragmentComponent, OrderServiceFragmentComponent, EmergencyPhoneFragmentComponent,
    ReplenishAccountFragmentComponent, PaymentDetailsFragmentComponent, MapFragmentComponent, OrderMapFragmentComponent {

    // The screens' fragment bases skip BaseHiltFragment's inject, so each method fills BaseViewFragment first.

    override fun inject(baseViewFragment: BaseViewFragment) = graph.fillBaseViewFragment(baseViewFragment)

    override fun injectMenuFragment(fragment: MenuFragment) {
        // A new controller from appController() reaches each fragment, since fillBaseViewFragment
        // calls it on every injection.
        graph.fillBaseViewFragment(fragment)
        fragment.menuAnalytics = graph.menuAnalytics
        fragment.kasproAnalytics = graph.kasproAnalytics
    }

    override fun injectTripsFragment(fragment: TripsFragment) {
        graph.fillBaseViewFragment(fragment)
        // Set through a static injector helper; tripsAnalytics is shared with TripsViewModel.
        TripsFragmentInjector.injectTripsFragment(fragment, graph.tripsAnalytics)
    }

    override fun injectFavoritesFragment(fragment: FavoritesFragment) {
        graph.fillBaseViewFragment(fragment)
        FavoritesFragmentInjectors.setFavoritesPayments(fragment, graph.favoritesAnalytics)
        // requireContext throws IllegalStateException if the fragment is not attached; the runtime
        // injects once the fragment has a context. A new ShortcutCreator is made for each
        // fragment.
        FavoritesFragmentInjectors.setFavoritesProfile(fragment, ShortcutCreator(fragment.requireContext()))
    }

    override fun injectDialogFragment(fragment: LoginPhoneFragment) {
        graph.fillBaseViewFragment(fragment)
        // The graph's single LoginViewModelFactory, shared by every LoginPhoneFragment.
        fragment.viewModelFactory = graph.loginViewModelFactory
        fragment.loginAnalytics = graph.loginAnalytics
        fragment.loginPhoneAnalytics = graph.phoneLoginAnalytics
        fragment.promoCodeAnalytics = graph.promoCodeAnalytics
    }

    override fun injectFragment(fragment: LoginCodeFragment) {
        graph.fillBaseViewFragment(fragment)
        // loginCodeAnalytics is also passed to LoginCodeViewModel, so the fragment and its
        // ViewModel share one object.
        fragment.loginCodeAnalytics = graph.loginCodeAnalytics
        fragment.promoCodeAnalytics = graph.promoCodeAnalytics
    }

    override fun injectRequiredProfileFragment(fragment: RequiredProfileFragment) {
        graph.fillBaseViewFragment(fragment)
        // The graph's single RequiredProfileViewModelFactory, built over profileInteractor.
        fragment.viewModelFactory = graph.requiredProfileViewModelFactory
        fragment.profileAnalytics = graph.profileAnalytics
    }

    override fun injectPremiumProgramFragment(premiumProgramFragment: PremiumProgramFragment) {
        graph.fillBaseViewFragment(premiumProgramFragment)
        premiumProgramFragment.promoCodeAnalytics = graph.promoCodeAnalytics
    }

    override fun injectProfileFragment(profileFragment: ProfileFragment) {
        graph.fillBaseViewFragment(profileFragment)
        // profileAnalytics is the same instance ProfileActivity and EmergencyPhoneFragment get.
        profileFragment.profileAnalytics = graph.profileAnalytics
    }

    override fun inject(fragment: MapLayerFragment) {
        graph.fillBaseViewFragment(fragment)
        // Both map fragments get the one MapInitializer that fillBaseMap also gives map
        // activities.
        fragment.mapInitializer = graph.mapInitializer
    }

    override fun inject(fragment: OrderMapFragment) {
        graph.fillBaseViewFragment(fragment)
        fragment.mapInitializer = graph.mapInitializer
    }

    override fun inject(fragment: OrderPanelFragment) {
        graph.fillBaseViewFragment(fragment)
        // A new OrderFilter and new analytics objects on each injection, from the same providers
        // OrderServiceFragment uses. remoteConfig is set in addition to the base
        // remoteConfigManager field.
        fragment.analytics = AnalyticsModule.provideFilterAnalytics(graph.analyticsTracker, OrderFilter())
        fragment.panelAnalytics = AnalyticsModule.provideProfileAnalytics(graph.analyticsTracker)
        fragment.remoteConfig = graph.remoteConfigManager
    }

    override fun injectOrderServiceFragment(fragment: OrderServiceFragment) {
        graph.fillBaseViewFragment(fragment)
        // Same filter and panel providers as OrderPanelFragment, plus insurance and service
        // analytics, all new for each fragment.
        fragment.analytics = AnalyticsModule.provideFilterAnalytics(graph.analyticsTracker, OrderFilter())
        fragment.panelAnalytics = AnalyticsModule.provideProfileAnalytics(graph.analyticsTracker)
        fragment.eopAnalytics = AnalyticsModule.provideInsuranceAnalytics(graph.analyticsTracker)
        fragment.serviceAnalytics = ServiceAnalyticsImpl(graph.analyticsTracker)
    }

    override fun injectEmergencyPhoneFragment(emergencyPhoneFragment: EmergencyPhoneFragment) {
        graph.fillBaseViewFragment(emergencyPhoneFragment)
        // Shares profileAnalytics with the profile screens.
        emergencyPhoneFragment.profileAnalytics = graph.profileAnalytics
    }

    override fun injectReplenishAccountFragment(replenishAccountFragment: ReplenishAccountFragment) {
        graph.fillBaseViewFragment(replenishAccountFragment)
        // A new analytics object for each fragment.
        replenishAccountFragment.replenishAccountAnalytics = AnalyticsModule.provideTicketAnalytics(graph.analyticsTracker)
    }

    override fun injectPaymentDetailsFragment(paymentDetailsFragment: PaymentDetailsFragment) {
        graph.fillBaseViewFragment(paymentDetailsFragment)
        // Mirrors PaymentAccountActivity's two analytics fields from the same providers, with
        // separate objects, and adds remoteConfig.
        paymentDetailsFragment.remoteConfig = graph.remoteConfigManager
        paymentDetailsFragment.paymentsAnalytics = AnalyticsModule.provideAuthAnalytics(graph.analyticsTracker)
        paymentDetailsFragment.debtInfoAnalytics = AnalyticsModule.providePaymentAnalytics(graph.analyticsTracker, graph.paymentsInteractor)
    }

    /**
     * Like the activity's: a new factory on each call, over the same keys and graph.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        internalFactoryFactory(graph)
}

/**
 * One component per ViewModel creation, holding that ViewModel's handle.
 */
class ViewModelComponentImpl(val graph: AppGraph, private val handle: SavedStateHandle) : ViewModelComponent,
    GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    /**
     * Rebuilds the whole map on every call and wraps each maker in a Provider that passes the
     * handle. Each get() builds a new ViewModel, and only the one the runtime looks up is ever
     * built.
     */
    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
        viewModelFactories(graph).mapValues { (_, make) -> Provider { make(handle) } }
}

/**
 * The keys passed here decide which ViewModel classes the runtime builds through this component;
 * other classes go to the default factory. The builder makes the component for each one.
 */
private fun internalFactoryFactory(graph: AppGraph): DefaultViewModelFactories.InternalFactoryFactory =
    DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
        viewModelFactories(graph).keys,
        object : ViewModelComponentBuilder {
            // Holds the handle from the last savedStateHandle call. build needs it set first, or
            // handle!! throws.
            private var handle: SavedStateHandle? = null
            override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder =
                apply { this.handle = handle }
            // The lifecycle is not kept, so the component that build makes never receives it.
            override fun viewModelLifecycle(lifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this
            // Each build makes a new ViewModel component with the handle that was set last.
            override fun build(): ViewModelComponent = ViewModelComponentImpl(graph, handle!!)
        }
    )
