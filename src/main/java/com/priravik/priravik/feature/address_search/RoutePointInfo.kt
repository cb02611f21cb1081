package com.priravik.priravik.feature.address_search

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.carto.ui.MapView
import com.priravik.priravik.feature.core.BaseMapActivity

/**
 * Base of the address search screen: a map screen that asks for the location permission,
 * shows the map copyright once, and runs map work once the map view is laid out.
 */
abstract class RoutePointInfo : BaseMapActivity() {

    companion object {
        /** The request code of the location permission asked from this screen. */
        const val LOCATION_PERMISSION_REQUEST_CODE = 101

        private const val COPYRIGHT_VISIBLE_MS = 3000L
    }

    private var copyrightShown = false

    fun isCopyrightShown(): Boolean = copyrightShown

    fun setCopyrightShown(shown: Boolean) {
        copyrightShown = shown
    }

    /** Runs [action] once [map] is attached and laid out, unless the screen is gone by then. */
    protected fun runWhenMapReady(map: MapView, action: () -> Unit) {
        map.post {
            if (isAlive && !isFinishing) {
                mapReady = true
                action()
            }
        }
    }

    /** Runs [hide] for [view] after the copyright display time. */
    protected fun scheduleHide(view: View, hide: () -> Unit) {
        view.postDelayed({ hide() }, COPYRIGHT_VISIBLE_MS)
    }

    /** True when the location permission is granted; otherwise asks for it and returns false. */
    protected fun checkLocationPermission(): Boolean {
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
        return granted
    }

    protected fun showKeyboard() {
        val view = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Called once the user has granted the location permission. */
    open fun onLocationEnabled() {}

    /** The text explaining why the location is needed, for the permission dialog [dialogId]. */
    open fun getLocationExplanation(dialogId: Int): String = ""

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE &&
            grantResults.any { it == PackageManager.PERMISSION_GRANTED }
        ) {
            onLocationEnabled()
        }
    }
}
