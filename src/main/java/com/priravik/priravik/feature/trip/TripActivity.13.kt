package com.priravik.priravik.feature.trip

import android.animation.Animator
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import call.CallDialog
import ui.ThrottledClickListener
import com.carto.ui.MapEventListener
import com.carto.ui.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.ui.widgets.MapPosResolver
import contacts.ContactPickerDialog
import app.binding.ActivityTripBinding
import app.extensions.gone
import app.extensions.visible
import geo.GeoUtils
import ui.meetpoint.MeetPointDialog
import app.dialog.OptionsDialog
import payment.PayToDriverDialog
import rating.RatingDialog
import tracking.TripStateHolder

class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener, CancelContract.CancelListener,
	RatingDialog.RatingListener, PayToDriverDialog.PayToDriverListener, MeetPointDialog.Listener,
	CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {

	private lateinit var binding: ActivityTripBinding
	private lateinit var adapterObserver: RecyclerView.AdapterDataObserver
	private var adapter: ContactPickerDialog? = null
	private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
	private val bottomSheetCallback: BehaviorCallback = BehaviorCallback()

	private var locationTracker: TripStateHolder? = null

	private var rideCreated: Boolean = false
	private var collapseBottomSheet = false
	private var openCallToDriverDialog = false
	private var openEditOrder = false
	private var extraInfoShown = false

	private var isDriverFound = false

	private val editOrderLauncher = registerForActivityResult(EditOrderActivity.EditOrderContract(), this::handleRebuildResult)
	private val intentLauncher = registerForActivityResult(DbIntentContract(), this::rebuild)
	private val cancelPenaltyLauncher = registerForActivityResult(CancelPenaltyInfoActivity.CancelPenaltyInfoContract()) {
		// A true result reloads the cancellation info.
		if (it) getTripViewModel().requestCancelInfo()
	}

	private var mapView: MapPosResolver? = null
	private var animator: Animator? = null

	private var wasZoomed = false
	private var driverCentering: Boolean = false

	private var servicesDialog: ServicesDialog? = null



	override fun onDestroy() {
		editOrderLauncher.unregister()
		intentLauncher.unregister()
		cancelPenaltyLauncher.unregister()
		locationTracker?.stop()
		locationTracker = null

		mapView?.setMapEventListener(null)
		// The elvis falls back to the car marker only when there is no map tracker. A tracker that
		// is not animating yields Unit from run, so nothing is saved.
		getMapTracker()?.run {
			if (isAnimating()) {
				getTripViewModel().saveDriverLocation(getCurrentPosition())
			}
		} ?: getCarMarker()?.let {
			getTripViewModel().saveDriverLocation(GeoUtils.getMarkerPosition(it))
		}

		bottomSheetBehavior?.removeBottomSheetCallback(bottomSheetCallback)

		// runCatching absorbs the exception thrown when adapterObserver was never assigned, or
		// when unregistering it fails.
		runCatching { adapter?.unregisterAdapterDataObserver(adapterObserver) }
		inAppReviewManager.destroy()

		super.onDestroy()
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)

		// If the init job is still running, the intent waits for it and is handled only when the
		// job ends normally; a cancelled or failed init drops the intent.
		if (getTripViewModel().getInitJob()?.isActive == true) {
			getTripViewModel().getInitJob()?.invokeOnCompletion { cause ->
				if (cause == null) handleIntent(intent)
			}
		} else {
			handleIntent(intent)
		}
	}


	override fun onLocationUpdated(location: Location?) {
		super.onLocationUpdated(location)

		// While a driver is found, every location update re-runs map preparation.
		if (isDriverFound) {
			onMapPrepared()
			onMapStateChanged(false)
		}

		location?.let {
			binding.zoomControls.myLocation.visible()
		} ?: binding.zoomControls.myLocation.gone()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
		// An empty result is ignored. Only code 101 and the phone-state code reach analytics and
		// super; any other code gets no handling here.
		if (grantResults.isEmpty()) return
		when (requestCode) {
			101, BaseActivity2.READ_PHONE_STATE_REQUEST_CODE -> {
				val swipeScreen = javaClass.simpleName
				tripAnalytics.onPermissionsResult(permissions, grantResults, swipeScreen)
				super.onRequestPermissionsResult(requestCode, permissions, grantResults)
			}
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putLong("ride_id", getTripViewModel().getTrip().id)
		outState.putBoolean("ride_created", rideCreated)
		outState.putBoolean("collapse_bottom_sheet", collapseBottomSheet)
		outState.putBoolean("open_call_to_driver_dialog_extra", openCallToDriverDialog)
		outState.putBoolean("open_edit_order_extra", openEditOrder)
		outState.putBoolean("sberbank", extraInfoShown)
		outState.putBoolean("EXTRA_IS_DRIVER_CENTERING", driverCentering)
		outState.putBoolean("was_zoomed", wasZoomed)
		// was_centered is always saved as false.
		outState.putBoolean("was_centered", false)
		outState.putDouble(extraCurrentZoomLevel, zoomLevel)
		super.onSaveInstanceState(outState)
	}

	override fun onStart() {
		super.onStart()

		// processOnStart runs only when init has already completed. With no init job, or one still
		// running, start-up processing is skipped here.
		getTripViewModel().getInitJob()?.let {
			if (it.isCompleted) {
				processOnStart()
			}
		}
	}

	override fun onStop() {
		getTripViewModel().unregisterAll()
		// The last driver position is saved before the marker is hidden and moved to the default
		// point, so it can be restored on return.
		if (getMapTracker()?.isAnimating() == true) {
			getTripViewModel().saveDriverLocation(getMapTracker()!!.getCurrentPosition())
		} else if (getCarMarker() != null) {
			getTripViewModel().saveDriverLocation(GeoUtils.getMarkerPosition(getCarMarker()!!))
		}
		getCarMarker()?.isVisible = false
		getCarMarker()?.setPos(GeoUtils.toMapPos(GeoUtils.getDefaultPoint()))
		updateState(false)
		super.onStop()
	}

	override fun onDismissed() {
		setReady(true)
		showPushMessages()
	}

	override fun onCancelReasonSelected(item: KeyValue) {
		// The "0" key opens trip editing instead of cancelling.
		if ("0" == item.key) {
			getTripViewModel().editTrip(null, false)
		} else {
			showLoading(getString(R.string.CancellingOrderMsg))

			tripAnalytics.onPaymentOptionSelected(item)
			getTripViewModel().cancelTrip(item)
		}
	}

	override fun onOfferSelected2(offerId: String) {
		getTripViewModel().declineOffer(offerId)
	}

	override fun onNegativeClick(i: Int) {
		super.onNegativeClick(i)

		when (i) {
			INFO_DIALOG_CLIENTS_REQUEST_PERMISSION_EXIT -> {
				openCallToDriverDialog = false
			}
			DIALOG_CANCEL -> {
				getTripViewModel().cancelTrip(null)
				tripAnalytics.onReloadTariffs()
			}
		}
	}

	override fun onNegative(instance: OptionsDialog, i: Int) {
		tripAnalytics.onServicesDialogShown(this, servicesDialog)
		servicesDialog = null
		instance.dismiss()
	}

	override fun onOfferRejected(offerId: String) {
		getTripViewModel().acceptOffer(offerId)
	}

	override fun initMapView(mapView: MapView?, done: suspend () -> Unit) {
		super.initMapView(mapView, done)
		// With no map view the screen cannot work, so it closes.
		if (mapView == null) {
			finish()
			return
		}

		val zoomInBtn = binding.zoomControls.zoomIn
		val zoomOutBtn = binding.zoomControls.zoomOut

		updateZoomButtons(mapView, zoomInBtn, zoomOutBtn)

		(mapView as? MapPosResolver)?.let { resolver ->

			resolver.getInteractionState()?.observe(this) {
				// A manual drag turns off auto-centering and cancels any pending centering job.
				// Any other state re-centres on the resolver's focus position.
				if (it == MapPosResolver.InteractionState.Moving) {
					bottomSheetCallback.setCanCenter(false)
					bottomSheetCallback.getCenteringJob()?.cancel()
					val location = getLocation()
					tripAnalytics.onSwitchChanged(location != null && !GeoUtils.isDefaultLocation(location))
				} else {
					setMapPosition(resolver.getFocusPos())
				}
			}
		}

		mapView.setOnTouchListener { view, event ->
			onMapTouch(view, event)
		}

		mapView.setMapEventListener(object : MapEventListener() {
			override fun onMapMoved() {
				// Map events are posted to the UI thread before they touch views.
				runOnUiThread {
					updateZoomControls(mapView)
				}
			}

			override fun onMapStable() {
				runOnUiThread {
					onZoomSettled(mapView)
				}
			}

			private fun updateZoomControls(view: MapView) {
				// Once the activity is finishing, the listener detaches itself and ignores the
				// event.
				if (isFinishing) {
					view.setMapEventListener(null)
					return
				}
				onMapInitialized(view, binding.zoomControls.zoomIn, binding.zoomControls.zoomOut)
			}

			private fun onZoomSettled(view: MapView) {
				if (isFinishing) {
					view.setMapEventListener(null)
					return
				}

				// The route is redrawn only when the settled zoom differs from the stored route
				// zoom. A zero zoom is skipped, so an uninitialised view never overwrites the
				// stored value.
				if (getRouteValue() != view.zoom.toDouble() && view.zoom.toDouble() != 0.0) {
					this@TripActivity.applyMapZoom(view.zoom.toDouble())
					setPendingFlag(true)
					drawRouteOnMap(view, getRoutePoints(), true)
				}
			}
		})

		binding.zoomControls.zoomIn.setOnTouchListener { v, event -> onZoomInTouch(mapView, v, event) }
		binding.zoomControls.zoomOut.setOnTouchListener { v, event -> onZoomOutTouch(mapView, v, event) }


		binding.zoomControls.myLocation.let { v ->
			getLocationCenter().getLastLocation()?.let {
				v.visible()
			} ?: run {
				v.gone()
			}

			v.setOnClickListener { view ->
				onLocateClick(mapView, view)
			}
		}

		binding.zoomControls.close.let { v ->
			updateState(false)
			v.setOnClickListener {
				onCloseClick(it)
			}
		}
	}

	/**
	 * Taps within 1000 ms of the last accepted one are ignored.
	 */
	inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {
		override fun onViewClick(view: View) {
			getTripViewModel().sendTripStatus(repeat)
		}
	}

	inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {
		override fun onViewClick(view: View) {
			refreshRoutePoints()
			getTripViewModel().reviewTrip(like)
		}
	}

	companion object {
		private const val extraCurrentZoomLevel = "current_zoom_level"

		private const val DIALOG_CANCEL = 9

		private const val INFO_DIALOG_CLIENTS_REQUEST_PERMISSION_EXIT = 4
	}

}
