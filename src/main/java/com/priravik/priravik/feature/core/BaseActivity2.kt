package com.priravik.priravik.feature.core

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.analytics.MainScreenTracker
import app.analytics.NotificationAnalytics
import app.captcha.CaptchaManager
import app.dialog.AlertDialogFragment
import app.interactor.PaymentRepository
import app.interactor.PushMessageRepository
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.tools.remoteconfig.RemoteConfigManager
import network.NetworkManager
import utils.OfferNotifier

/**
 * The base of the app's screens: the session (authManager), location, network, dialogs by id
 * (answered through onPositiveClick/onNegativeClick/onNeutralClick/onDialogDismissed), snackbars,
 * a loading view and the toolbar.
 */
abstract class BaseActivity2 : BaseActivity(), AlertDialogFragment.Listener, NetworkManager.NetworkStateListener {

    companion object {
        const val READ_PHONE_STATE_REQUEST_CODE = 102

        private const val LOCATION_REQUEST_CODE = 103

        @get:JvmName("dialogTagValue")
        @JvmStatic
        val dialogTag = "base_dialog"

        @JvmStatic
        fun getDialogTag() = dialogTag

        @JvmStatic
        fun dialogTag() = dialogTag

        @JvmStatic
        fun getLogTag() = "BaseActivity"
    }

    lateinit var baseActivityAnalytics: MainScreenTracker
    lateinit var captchaManager: CaptchaManager
    lateinit var paymentsInteractor: PaymentRepository
    lateinit var pushMessagesInteractor: PushMessageRepository
    lateinit var remoteConfigManager: RemoteConfigManager
    lateinit var soundManager: OfferNotifier
    lateinit var universalDialogAnalytics: NotificationAnalytics

    // The injected objects under the names the screens use.
    val authManager get() = authPresenter
    val locationManager get() = locationCenter
    val prefs get() = mPrefs
    val permissionPrefs get() = mPrefs
    val sharedPref get() = mPrefs
    val networkManager get() = mNetworkManager
    val networkMonitor get() = mNetworkManager

    /** The ride a notification or link opened the app for. */
    val rideId: Long?
        get() = intent?.getLongExtra("ride_id", -1L)?.takeIf { it > 0 }

    val rideIdText: String?
        get() = intent?.getStringExtra("ride_id_extra")

    @get:JvmName("toolbarView")
    @set:JvmName("toolbarView")
    var toolbar: Toolbar? = null

    var progressBar: View? = null

    private var toolbarEnabled = true
    private var offlineModeEnabled = true

    fun getToolbar(): Toolbar? = toolbar

    fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }

    open fun isAuthRequired(): Boolean = true

    /** Sets the content and, when that worked, the toolbar and the views. */
    open fun setupContentView(view: View): Boolean {
        if (!setContentViewSafely(view)) return false
        setupToolbar()
        initViews()
        return true
    }

    open fun setupToolbar() {
        toolbar?.let { setSupportActionBar(it) }
    }

    open fun initViews() {}

    open fun setViewListeners() {}

    open fun logDisplay() {}

    fun setToolbarEnabled(enabled: Boolean) {
        toolbarEnabled = enabled
        if (enabled) supportActionBar?.show() else supportActionBar?.hide()
    }

    fun setBackEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    /** With offline mode on, losing the network shows a message. */
    fun setOfflineModeEnabled(enabled: Boolean) {
        offlineModeEnabled = enabled
    }

    override fun onStart() {
        super.onStart()
        mNetworkManager.register(this)
    }

    override fun onStop() {
        mNetworkManager.unregister(this)
        super.onStop()
    }

    override fun onNetworkStateChanged(connected: Boolean) {
        runOnUiThread { if (isAlive) onConnectionChanged(connected) }
    }

    open fun onConnectionChanged(connected: Boolean) {
        if (!connected && offlineModeEnabled) showMessage(getString(R.string.no_internet_access))
    }

    // The session: AppController reports the end of an authorization as onCleared and failures
    // as onException.
    override fun onCleared() {
        onAuthCompleted()
    }

    open fun onAuthCompleted() {}

    override fun onException(e: Exception?) {
        super.onException(e)
        onError(e)
    }

    open fun onError(exception: Exception?) {}

    open fun showError(e: Exception?) {
        showMessage(e?.message ?: getString(R.string.ProgramErrorMsg))
    }

    open fun onLocationPermissionResult(granted: Boolean) {
        if (granted) mPrefs.clearDenial(Manifest.permission.ACCESS_FINE_LOCATION)
        else mPrefs.addDenial(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** True when location can be used now; otherwise asks for the permission or the settings. */
    fun ensureLocationEnabled(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
            return false
        }
        val manager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (manager == null || !LocationManagerCompat.isLocationEnabled(manager)) {
            openUrlIntent(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            return false
        }
        return true
    }

    /** Opens the link in another app; false when none can. */
    open fun openUrl(url: String): Boolean = openUrlIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    private fun openUrlIntent(intent: Intent): Boolean =
        runCatching { startActivity(intent) }.isSuccess

    fun hideKeyboard() {
        val view = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Loading and messages

    open fun showLoading(message: String? = null) {
        progressBar?.visibility = View.VISIBLE
    }

    open fun hideLoading() {
        progressBar?.visibility = View.GONE
    }

    open fun makeSnackbar(message: String?, duration: Int): Snackbar =
        Snackbar.make(findViewById(android.R.id.content), message.orEmpty(), duration)

    open fun createSnackbar(text: String, duration: Int): Snackbar? = makeSnackbar(text, duration)

    open fun showSnackbar(message: String?, duration: Int): Snackbar? {
        if (message.isNullOrEmpty() || !isAlive) return null
        return createSnackbar(message, duration)?.also { it.show() }
    }

    fun showMessage(message: String?, duration: Int = Snackbar.LENGTH_LONG) {
        showSnackbar(message, duration)
    }

    // Dialogs: each has an id; its buttons come back through the callbacks below.

    private fun dialogTag(id: Int) = "$dialogTag$id"

    fun isDialogShown(id: Int): Boolean = isDialogShown(dialogTag(id))

    fun isDialogShown(tag: String): Boolean = supportFragmentManager.findFragmentByTag(tag) != null

    /** Texts as resources; 0 leaves a text out. */
    fun showDialog(titleRes: Int, messageRes: Int, cancelable: Boolean, positiveRes: Int, negativeRes: Int, neutralRes: Int, id: Int) {
        fun text(res: Int) = if (res != 0) getString(res) else null
        showMessageDialog(text(titleRes), text(messageRes), cancelable, text(positiveRes), text(negativeRes), text(neutralRes), id)
    }

    fun showMessageDialog(title: String?, message: String?, cancelable: Boolean, positive: String?, negative: String?, neutral: String?, id: Int) =
        showDialog(this, title, message, cancelable, positive, negative, neutral, id)

    /** The listener hears the buttons by id. */
    fun showDialog(listener: AlertDialogFragment.Listener?, title: String?, message: String?, cancelable: Boolean,
                   positive: String?, negative: String?, neutral: String?, id: Int) {
        if (!isAlive || supportFragmentManager.isStateSaved) return
        hideDialogByTag(dialogTag(id))
        AlertDialogFragment.newInstance(listener, null, null, title, message, positive, negative, neutral, cancelable, id)
            .show(supportFragmentManager, dialogTag(id))
    }

    /** The context listens when it is a dialog listener. */
    fun showDialogWithStrings(context: Context, title: String?, msg: String?, isCancelable: Boolean, positiveButtonText: String?,
                              negativeButtonText: String?, neutralButtonText: String?, tag: Int = 0) =
        showDialog(context as? AlertDialogFragment.Listener, title, msg, isCancelable, positiveButtonText, negativeButtonText, neutralButtonText, tag)

    fun isDialogShowingFor(id: Int): Boolean = isDialogShown(id)

    /** False for screens opened on top of the main one. */
    open fun isMainScreen(): Boolean = true

    /** A message with OK and Cancel; the screen hears the buttons under id 0. */
    fun showOkCancel(message: String?) =
        showDialog(this, null, message, true, getString(R.string.Ok), getString(R.string.Cancel), null, 0)

    /** Asks to confirm a deletion ([messageRes]); [listener] hears Delete as the positive button. */
    fun showDeleteDialog(listener: AlertDialogFragment.Listener?, messageRes: Int, id: Int) =
        showDialog(listener, null, getString(messageRes), true, getString(R.string.Delete), getString(R.string.Cancel), null, id)

    fun isStarted(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /** setContentViewSafely for the screen's root view. */
    fun initContentView(view: View): Boolean = setContentViewSafely(view)

    fun setProgressView(view: View?) { progressBar = view }

    override fun onPositiveClick(listenerId: Int) {}

    override fun onNegativeClick(listenerId: Int) {}

    /** The third (neutral) button. */
    override fun onDefaultClick(listenerId: Int) {
        onNeutralClick(listenerId)
    }

    open fun onNeutralClick(errorCode: Int) {}

    override fun onCancelled(listenerId: Int) {}

    override fun onDismissed(listenerId: Int) {
        onDialogDismissed(listenerId)
    }

    open fun onDialogDismissed(errorCode: Int) = onDialogDismissed()

    open fun onDialogDismissed() = onDismissed()

    open fun onDismissed() {}

    fun showDialogFragment(fragmentManager: FragmentManager, fragment: DialogFragment, tag: String) {
        if (!fragmentManager.isStateSaved) fragment.show(fragmentManager, tag)
    }

    fun showFragment(fragmentManager: FragmentManager, fragment: DialogFragment, tag: String) =
        showDialogFragment(fragmentManager, fragment, tag)

    fun isFragmentShowing(tag: String): Boolean = isDialogShown(tag)

    /** Hides the dialog shown under the base tag (e.g. by a fragment). */
    fun hideDialog() = hideDialogByTag(dialogTag)

    fun hideDialogByTag(tag: String) {
        (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dialogs recreated by the fragment manager get this screen as their listener again.
        supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().forEach { it.setListener(this) }
    }
}
