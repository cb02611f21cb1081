package app.di

import android.app.Activity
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
        EditTripViewModel(tripsInteractor, favoritesInteractor, editableTripRepository, tripPriceCalculator, paymentsInteractor,
            editableTripInteractor, authRepository)
    } },
    EmergencyPhonesViewModel::class.java.name to { _ -> EmergencyPhonesViewModel(graph.emergencyPhonesInteractor, graph.phoneScreenProvider) },
    ProfileFragmentViewModel::class.java.name to { _ -> with(graph) {
        ProfileFragmentViewModel(authRepository, profileInteractor, phoneScreenProvider, memoryCache)
    } },
    EditTripTariffsViewModel::class.java.name to { _ ->
        EditTripTariffsViewModel(graph.editableTripRepository, graph.editableTripInteractor, graph.tripsInteractor,
            graph.tariffsInteractor, graph.memoryCache)
    },
    MenuViewModel::class.java.name to { _ -> with(graph) {
        MenuViewModel(
            debugManagerWrapper, remoteConfigManager, onboardingInteractor, kasproAccountStore, kasproInteractor,
            authRepository, paymentsInteractor, phoneScreenProvider, profileInteractor, menuInteractor,
            notificationsInteractor, pictureCache, memoryCache
        )
    } },
    TripsViewModel::class.java.name to { _ -> with(graph) {
        TripsViewModel(
            authRepository, paymentsInteractor, tariffsInteractor, tripsInteractor, orderInteractor, tripsAnalytics,
            memoryCache, debugManagerWrapper
        )
    } },
    FavoritesViewModel::class.java.name to { _ -> with(graph) {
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
        IdentityViewModel(userIdentityRepository, authRepository, profileInteractor, documentRecognizer, mediaStoreSource, debugManagerWrapper)
    } },
)

class SingletonComponentImpl(val graph: AppGraph) : GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    override fun retainedComponentBuilder() = ActivityRetainedComponentBuilder { RetainedComponentImpl(graph) }

    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
}

class RetainedComponentImpl(val graph: AppGraph) : ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    private val lifecycle = RetainedLifecycleImpl()

    override fun getActivityRetainedLifecycle() = lifecycle

    override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
        private var activity: Activity? = null
        override fun activity(activity: Activity): ActivityComponentBuilder = apply { this.activity = activity }
        override fun build(): ActivityComponent = ActivityComponentImpl(graph, activity!!)
    }
}

class ActivityComponentImpl(val graph: AppGraph, val activity: Activity) : ActivityComponent, GeneratedComponent,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    DefaultViewModelFactories.ActivityEntryPoint {

    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        internalFactoryFactory(graph)

    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        private var fragment: Fragment? = null
        override fun fragment(fragment: Fragment): FragmentComponentBuilder = apply { this.fragment = fragment }
        override fun build() = FragmentComponentImpl(graph, fragment!!)
    }
}

class FragmentComponentImpl(val graph: AppGraph, val fragment: Fragment) :
    dagger.hilt.android.components.FragmentComponent, GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint {

    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        internalFactoryFactory(graph)
}

class ViewModelComponentImpl(val graph: AppGraph, private val handle: SavedStateHandle) : ViewModelComponent,
    GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
        viewModelFactories(graph).mapValues { (_, make) -> Provider { make(handle) } }
}

private fun internalFactoryFactory(graph: AppGraph): DefaultViewModelFactories.InternalFactoryFactory =
    DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
        viewModelFactories(graph).keys,
        object : ViewModelComponentBuilder {
            private var handle: SavedStateHandle? = null
            override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder =
                apply { this.handle = handle }
            override fun viewModelLifecycle(lifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this
            override fun build(): ViewModelComponent = ViewModelComponentImpl(graph, handle!!)
        }
    )
