/*
 * Loads a trip's cancel reasons and exposes them to a screen as LiveData, together with a loading
 * flag, an optional header and error messages. init reads the trip id from the bundle and fetches
 * the reasons. On success it stores the trip status and details, builds the header, and then
 * publishes the reasons and clears loading. The header comes either from a wait-driver offer flow
 * or from the response's decor settings. Each LiveData write sets the value directly on the main
 * thread and posts it otherwise.
 */
package com.priravik.priravik.feature.trip.cancel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.base.R
import app.interactor.CancelReasonsInteractor
import app.interactor.TripsInteractor
import app.interactor.WaitDriverOffersInteractor
import model.CalculateRepository
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.CancelReasonsResponse
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.WaitDriverOffer
import com.priravik.priravik.struct.status.Status
import ui.controls.SingleLiveEvent
import utils.ThreadUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import action.ActionType

class CancelReasonsViewModel(
   private val tripsInteractor: TripsInteractor,
   private val tripCancelReasonsInteractor: CancelReasonsInteractor,
   private val waitDriverOffersInteractor: WaitDriverOffersInteractor
): CoroutineViewModel() {

   /**
    * Lets another object read this view model's status.
    */
   interface StatusProvider {
      fun getStatus(): Status?
   }
   fun getStatusProvider(): StatusProvider = object : StatusProvider {
      // Reads the field on each call, so a holder sees the status once init loads it and null
      // before that.
      override fun getStatus(): Status? = status
   }

   private val mutableLoading = MutableLiveData<Boolean>()
   val loading: LiveData<Boolean> = mutableLoading

   private val mutableHeader = MutableLiveData<CalculateRepository?>()
   val header: LiveData<CalculateRepository?> = mutableHeader

   private val mutableIconUrl = MutableLiveData<String?>()
   val iconUrl: LiveData<String?> = mutableIconUrl

   private val mutableReasons = MutableLiveData<List<KeyValue>?>()
   val reasons: LiveData<List<KeyValue>?> = mutableReasons

   /**
    * init publishes failures here. A null value means the interactor returned no response at all.
    */
   private val mutableErrorMessage = SingleLiveEvent<String?>()
   val errorMessage: LiveData<String?> = mutableErrorMessage

   /**
    * Assigned only in init after a successful response. It stays null when getTrip returns
    * something that is not a Status.
    */
   private var status: Status? = null
   private var trackOrder: TrackOrder? = null

   // Sets the value directly on the main thread, posts it otherwise
   private fun postHeader(header: CalculateRepository?) {
      if (ThreadUtils.isMainThread()) {
         mutableHeader.value = header
      } else {
         mutableHeader.postValue(header)
      }
   }

   private suspend fun updateHeaderContent(
      context: Context,
      cancelReasonsDecor: CancelReasonsResponse.DecorSettings?
   ) {
      // Falls back to 0 when the status has not been loaded.
      val tripId = status?.id() ?: 0L

      // Short-circuits, so the trip is checked only when an offer exists; the offer header replaces
      // the decor header only when both calls return true.
      if (waitDriverOffersInteractor.hasOffer(tripId, WaitDriverOffer.Type.CancelReasons)
         && waitDriverOffersInteractor.isValidForOffer(tripId)) {
         // The flow is collected in this view model's scope through launchIn, so it keeps running
         // after this method returns. Each emission replaces the header, and a null offer clears
         // it.
         waitDriverOffersInteractor
            .getOffer(tripId, WaitDriverOffer.Type.CancelReasons)
            .onEach { offer ->
               if (offer != null) {
                  postHeader(CalculateRepository(
                     "https://cdn.company.example/m/img/mascot/time.png",
                     offer.title() ?: "", offer.subtitle() ?: "",
                     offer.buttonText() ?: "", ActionType.WaitMore, null)
                  )
               } else {
                  postHeader(null)
               }
            }
            .launchIn(this)
      } else {
         cancelReasonsDecor?.let { dec ->
            val icon = dec.iconUrl()
            val title = dec.title() ?: ""
            val subtitle = dec.subtitle() ?: ""

            // The button text and the action are chosen from the same code. Any other code leaves
            // both null, but the header is still posted with its icon, title and subtitle.
            val button = when {
               dec.action() == ActionType.IncreasePrice.code ->
                  context.getString(R.string.speedUpSearch)
               dec.action() == ActionType.AddDestinationPoint.code ->
                  context.getString(R.string.specify)
               else -> null
            }

            val action = when {
               dec.action() == ActionType.IncreasePrice.code ->
                  ActionType.IncreasePrice
               dec.action() == ActionType.AddDestinationPoint.code ->
                  ActionType.AddDestinationPoint
               else -> null
            }

            // For IncreasePrice, extra holds the matching services dialog entry, or null if none
            // matches. For AddDestinationPoint, it holds the trip id.
            var extra: Any? = null

            if (dec.action() == ActionType.IncreasePrice.code) {
               extra = status?.servicesDialogs()?.find { sd ->
                  sd.key() == "SPEED_UP_SEARCH"
               }
            }

            if (dec.action() == ActionType.AddDestinationPoint.code) {
               extra = status?.id()
            }

            postHeader(CalculateRepository(icon, title, subtitle, button, action, extra))

         } ?: run {
            postHeader(null)
         }
      }
   }

   fun updateHeaderIcon() {
      launch {
         // The header is read after the delay. If no header has been set by then, the icon becomes
         // null.
         delay(400)
         if (ThreadUtils.isMainThread()) {
            mutableIconUrl.value = mutableHeader.value?.iconUrl()
         } else {
            mutableIconUrl.postValue(mutableHeader.value?.iconUrl())
         }
      }
   }

   fun init(context: Context, bundle: Bundle?) {
      if (ThreadUtils.isMainThread()) {
         mutableLoading.value = true
      } else {
         mutableLoading.postValue(true)
      }

      // A missing bundle or key gives -1, which is passed to the interactors as is.
      val tripId = bundle?.getLong("extraTripId", -1L) ?: -1L
      launch {
         tripCancelReasonsInteractor.getCancelReasons(tripId)?.let {
            if (it.success == true) {
               // Both lookups finish before the header is built, so updateHeaderContent can read
               // the status.
               status = tripsInteractor.getTrip(tripId) as? Status
               trackOrder = tripsInteractor.getTripDetails(tripId)

               // This suspends until the decor header is posted, but on the offer path it only
               // starts the collector. In that case the reasons may be published before the first
               // offer header.
               updateHeaderContent(context, it.decorSettings())

               // Null reasons become an empty list, so observers always get a list on success.
               val reasonList = it.reasons() ?: emptyList()
               if (ThreadUtils.isMainThread()) {
                  mutableReasons.value = reasonList
               } else {
                  mutableReasons.postValue(reasonList)
               }
               if (ThreadUtils.isMainThread()) {
                  mutableLoading.value = false
               } else {
                  mutableLoading.postValue(false)
               }
            } else {
               // Runs when success is false or null, and publishes the response's own message.
               if (ThreadUtils.isMainThread()) {
                  mutableErrorMessage.value = it.message
               } else {
                  mutableErrorMessage.postValue(it.message)
               }
            }
         } ?: run {
            if (ThreadUtils.isMainThread()) {
               mutableErrorMessage.value = null
            } else {
               mutableErrorMessage.postValue(null)
            }
         }
      }
   }
}
