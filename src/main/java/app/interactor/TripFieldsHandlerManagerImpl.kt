package app.interactor

import com.priravik.base.R
import com.priravik.priravik.api.PriravikApi as ServerApi
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager
import app.extensions.isTrue
import app.model.Trip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Vector

class TripFieldsHandlerManagerImpl(
    private val serverApi: ServerApi,
    private val tariffsInteractor: TariffRepository,
    private val remoteConfigManager: RemoteConfigManager
) : ActionDispatcher {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. The handler prints
     * uncaught exceptions instead of letting them propagate.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + LoggingExceptionHandler())

    /**
     * Vector is synchronized because runAction adds ids from Default dispatcher threads while
     * markAlreadyLeaving reads them.
     */
    private val handledTripIds = Vector<Long>()

    private fun markAlreadyLeaving(trip: Status): Boolean {
        // The feature is on only when the cached value is exactly "1".
        if (remoteConfigManager.getCachedString("enableAlreadyLeavingButton") == "1") {
            // Если ранее статус был изменен, ничего не делаем
            if (trip.id in handledTripIds) {
                return false
            }
            // Null services count as zero. The status is offered only with fewer than two services
            // on an accepted or assigned order.
            if ((trip.services?.size ?: 0) < 2 && (trip.isOrderAccepted || trip.isDriverAssigned)) {
                val tariffs = tariffsInteractor.getTariffsByIds(trip.tariffIds)
                // Проверяем, можно ли менять статус, если текущий тариф является
                // почасовым или фиксированной цены
                val isUndefinedTariffs = tariffs.any { it.isHourly || it.isFixedPrice }
                if (isUndefinedTariffs.not()) {
                    // Добавляем статус, удаляя прежний из списка
                    trip.services?.removeAll { it.code == ChatEvent.IamOutEvent.iamOutText }
                    // A null list is replaced so the add below takes effect.
                    trip.services = trip.services ?: ArrayList()
                    trip.services?.add(
                        ServicesDialog(
                            ChatEvent.IamOutEvent.iamOutText,
                            textId = R.string.IamAlreadyOut
                        )
                    )
                    return true
                }
            }
        }
        return false
    }

    override suspend fun runAction(action: ChatEvent): Boolean {
        when (action) {
            is ChatEvent.IamOutEvent -> {
                val response = serverApi.sendTripMessage(action.tripId, action.textToChat)
                if (response?.success.isTrue()) {
                    // The id is recorded only after the server confirms success, so a failed send
                    // keeps the status on offer.
                    handledTripIds.add(action.tripId)
                    return true
                }
            }
        }
        return false
    }

    override fun doActionAsync(action: ChatEvent, callback: ((Boolean) -> Unit)?) {
        // On normal completion the callback gets runAction's result. If runAction throws or the job
        // is cancelled, the completion handler reports false instead.
        scope.launch {
            val result = runAction(action)
            callback?.invoke(result)
        }.invokeOnCompletion(AsyncCompletionCallback(callback))
    }

    override suspend fun updateTrip(trip: Trip): Trip {
        if (trip is Status) {
            // The trip is changed in place, and the same instance is returned.
            markAlreadyLeaving(trip)
        }
        return trip
    }
}
