/*
 * Extension helpers on AppGraph that copy container objects into the fields of the screens' base
 * classes. The helpers stack: fillBaseActivity sets BaseActivity's fields, fillBaseActivity2 runs
 * it and adds BaseActivity2's, and fillBaseMap runs that and adds the map initializer.
 * fillBaseViewFragment is a separate, smaller set for fragments. Among the fill helpers, only
 * appController builds something new on each call; every other field gets the graph's shared lazy
 * instance. The inject helpers at the end also make per-screen objects such as the splash
 * presenter and the address search factory.
 */
package app.di

import android.os.Bundle
import app.di3.AnalyticsModule
import app.di3.AppModule
import app.di3.SplashProvidesModule
import auth.AppController
import com.priravik.priravik.api.ApiClient
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.address_search.ViewModelFactory
import com.priravik.priravik.feature.core.BaseActivity
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.core.BaseMapActivity
import com.priravik.priravik.feature.core.BaseViewFragment
import com.priravik.priravik.feature.notifications.NotificationsActivity
import com.priravik.priravik.feature.permission.PermissionsWizardActivity
import com.priravik.priravik.feature.profile.ProfileActivity
import com.priravik.priravik.feature.splash.SplashScreen
import speech.SpeechRecognizer

/*
 * What the screens' bases get from the container. Each screen's inject method (HandComponents)
 * calls the fill helper of its base first, then sets its own fields.
 */

/** A new session controller for each screen, as AppModule makes it (the one navigator: it keeps the screens' arguments). */
fun AppGraph.appController(): AppController = AppModule.createAppController(
    app, authRepository, settingsInteractor, suggestAddressInteractor, orderInteractor, tripsInteractor,
    screenNavigator, addressInteractor, debugManagerWrapper, newDesignFlag
)

/**
 * with(activity) makes the activity the first receiver, so a bare name means the activity's
 * member. Where the activity's field has the same name as a graph property, the
 * this@fillBaseActivity qualifier is needed; a bare right side would read the field back into
 * itself.
 */
fun AppGraph.fillBaseActivity(activity: BaseActivity) = with(activity) {
    mWebSocketService = webSocketService
    userPreferencesCache = accountStorage
    mNotificationCenter = notificationCenter
    mNewLocalDataSource = localDataSource
    mNetworkManager = networkManager
    socketMessagesInteractor = this@fillBaseActivity.socketMessagesInteractor
    notificationsInteractor = this@fillBaseActivity.notificationsInteractor
    pictureCache = this@fillBaseActivity.pictureCache
    memoryCache = this@fillBaseActivity.memoryCache
    // The cast holds because the graph builds api as an ApiClient; if api were built as anything
    // else, this line would throw ClassCastException.
    apiClient = api as ApiClient
    hostManager = this@fillBaseActivity.hostManager
    mPrefs = prefs
    // Calls appController() afresh, so each activity holds its own controller.
    authPresenter = appController()
    settingsInteractor = this@fillBaseActivity.settingsInteractor
    locationCenter = this@fillBaseActivity.locationCenter
    debugManagerWrapper = this@fillBaseActivity.debugManagerWrapper
    remoteStringManager = this@fillBaseActivity.remoteStringManager
}

/**
 * BaseActivity's fields are all set before BaseActivity2's own are added.
 */
fun AppGraph.fillBaseActivity2(activity: BaseActivity2) {
    fillBaseActivity(activity)
    // baseActivityAnalytics (MainScreenTracker) has no implementation yet (ScreenEventTracker is left out) and nothing reads it.
    activity.captchaManager = captchaManager
    activity.paymentsInteractor = paymentsInteractor
    activity.pushMessagesInteractor = pushMessagesInteractor
    activity.remoteConfigManager = remoteConfigManager
    activity.soundManager = offerNotifier
    activity.universalDialogAnalytics = universalDialogAnalytics
}

/**
 * Adds only the map initializer on top of fillBaseActivity2; TripActivity and
 * AddressSearchActivity come through here.
 */
fun AppGraph.fillBaseMap(activity: BaseMapActivity) {
    fillBaseActivity2(activity)
    activity.mapInitializer = mapInitializer
}

/**
 * A missing intent or missing extras give the factory an empty Bundle rather than null. The speech
 * recognizer and the address search analytics are new for each activity.
 */
fun AppGraph.injectAddressSearchActivity(activity: AddressSearchActivity) {
    fillBaseMap(activity)
    activity.addressSearchAnalytics = AnalyticsModule.provideAccountAnalytics(analyticsTracker)
    activity.speechRecognizer = SpeechRecognizer()
    activity.viewModelFactory = ViewModelFactory(this, activity.intent?.extras ?: Bundle())
}

/**
 * Fragments get a smaller set than activities: no socket messages, notifications, local data
 * source or prefs. They also get their own new controller from appController().
 */
fun AppGraph.fillBaseViewFragment(fragment: BaseViewFragment) = with(fragment) {
    authPresenter = appController()
    debugManagerWrapper = this@fillBaseViewFragment.debugManagerWrapper
    locationCenter = this@fillBaseViewFragment.locationCenter
    networkManager = this@fillBaseViewFragment.networkManager
    webSocketService = this@fillBaseViewFragment.webSocketService
    pictureCache = this@fillBaseViewFragment.pictureCache
    remoteConfigManager = this@fillBaseViewFragment.remoteConfigManager
    remoteStringManager = this@fillBaseViewFragment.remoteStringManager
}

/**
 * The splash presenter is built new for this screen. remoteConfig is a separate field holding the
 * same manager that fillBaseActivity2 already put in remoteConfigManager.
 */
fun AppGraph.injectSplashScreen(screen: SplashScreen) {
    fillBaseActivity2(screen)
    screen.splashPresenter = SplashProvidesModule.provideSplashFeature(
        app, authRepository, analyticsInteractor, screenNavigator, tripsInteractor, pictureCache,
        locationCenter, firstLocationReceiver, remoteConfigManager, wearTripMessenger
    )
    screen.splashScreenAnalytics = splashTracker
    screen.remoteConfig = remoteConfigManager
}

fun AppGraph.injectPermissionsWizardActivity(activity: PermissionsWizardActivity) {
    fillBaseActivity2(activity)
    activity.permissionAnalytics = permissionAnalytics
    activity.remoteConfig = remoteConfigManager
}

fun AppGraph.injectProfileActivity(activity: ProfileActivity) {
    fillBaseActivity2(activity)
    activity.profileAnalytics = profileAnalytics
}

fun AppGraph.injectNotificationsActivity(activity: NotificationsActivity) {
    fillBaseActivity2(activity)
    activity.pushTracker = pushTracker
}
