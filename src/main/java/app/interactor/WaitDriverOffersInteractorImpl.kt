/*
 * Decides when a trip that is waiting for a car driver should be shown a wait-for-driver offer,
 * and delivers that offer through a one-value flow. The validity check looks up the trip and
 * requires it to be a Status that is waiting with no driver name. It also requires the first
 * matching tariff's category to have type CAR. getOffer starts a background coroutine that waits
 * until the offer's wait time has passed since the trip's timestamp and then emits the offer, or
 * emits null at once if any check fails.
 */
package app.interactor

import app.data.WaitDriverOfferRepository
import app.extensions.BooleanUtils
import com.priravik.priravik.struct.WaitDriverOffer
import com.priravik.priravik.struct.status.Status
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class WaitDriverOffersInteractorImpl(private val tariffsInteractor: TariffRepository, private val tripsInteractor: TripsInteractor, private val offersRepository: WaitDriverOfferRepository) : WaitDriverOffersInteractor {

    /**
     * SupervisorJob keeps one failed offer coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val offerFlows = ConcurrentHashMap<String, MutableSharedFlow<WaitDriverOffer?>>()

    /**
     * The result depends only on whether the repository holds an offer of this type.
     */
    override suspend fun hasOffer(tripId: Long, type: WaitDriverOffer.Type): Boolean {
        return offersRepository.getWaitDriverOffer(type) != null
    }

    override suspend fun isValidForOffer(tripId: Long?): Boolean {
        if (tripId == null) return false
        val trip = tripsInteractor.findTrip(tripId) ?: return false
        // A trip that is not a Status yields null here and therefore false.
        val status = runCatching { trip as? Status }.getOrNull() ?: return false
        val tariffId = tariffsInteractor.filterTariffs(tariffsInteractor.getCategories(), status.tariffs).firstOrNull()?.id
        // All three must hold: the trip is waiting, no driver name is set, and the tariff's
        // category is CAR.
        return status.isWaitingForDriver && status.driverName.isNullOrBlank() && tariffsInteractor.getCategoryById(tariffId)?.type == "CAR"
    }

    override fun getOffer(tripId: Long, type: WaitDriverOffer.Type): Flow<WaitDriverOffer?> {
        val key = "$tripId${type.code}"
        // replay = 1 lets a collector that subscribes after the emission still receive the single
        // value.
        val flow = offerFlows[key] ?: MutableSharedFlow<WaitDriverOffer?>(
            replay = 1,
            extraBufferCapacity = 0,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        ).also { flow ->
            scope.launch {
                val offer = offersRepository.getWaitDriverOffer(type)
                val trip = tripsInteractor.findTrip(tripId)
                if (offer != null && trip != null && isValidForOffer(tripId)) {
                    val currentTimeMillis = System.currentTimeMillis() / 1000
                    // This is the time left until the wait time elapses, in milliseconds. For a
                    // trip stamped 30 s ago with waitTime "90", it is (-30 + 90) * 1000 = 60000
                    // ms; a non-positive result makes delay return at once.
                    val delay = ((currentTimeMillis - trip.getTimestamp() / 1000) * -1 + BooleanUtils.orZero(offer.waitTime?.toLongOrNull())) * 1000
                    delay(delay)
                    flow.emit(offer)
                } else {
                    flow.emit(null)
                }
            }
        }
        // Exposed read-only, so callers cannot emit into it.
        return flow.asSharedFlow()
    }
}
