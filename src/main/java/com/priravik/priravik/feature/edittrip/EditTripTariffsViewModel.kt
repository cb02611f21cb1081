/*
 * Drives the tariff-editing screen for a trip kept in an editable trip repository. init watches
 * the trip flow, and for each Status trip it either publishes a tariff dataset at once or, if no
 * categories are cached yet, raises both loading flags and waits for the tariff repository's
 * listener. ThreadUtils.useTariffsList() picks which dataset is published: the flat tariff list or
 * the category set. The dialog builders and setTariffs work on a clone of the current trip, and
 * their changes reach the repository only through saveTrip.
 */
package com.priravik.priravik.feature.edittrip

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cache.MemoryCache
import app.tariff.CategoriesDialog
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.status.Status
import app.extensions.orFalse
import app.interactor.TariffRepository
import app.interactor.TripDataSource
import app.interactor.TripsInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import tripmodel.TariffCategoriesDataset
import tripmodel.TariffsDataset
import app.model.Trip
import repository.TripRepository
import ib.TariffDialog
import utils.ThreadUtils

internal class EditTripTariffsViewModel(
    private val editableTripRepository: TripRepository,
    private val editableTripInteractor: TripDataSource,
    private val tripsInteractor: TripsInteractor,
    private val tariffsInteractor: TariffRepository,
    private val memoryCache: MemoryCache
) : CoroutineViewModel() {

    /**
     * Category-based dataset, published when useTariffsList() is false; the tariff-list dataset
     * below is used otherwise.
     */
    private val tariffsDataset = MutableLiveData<TariffCategoriesDataset>()
    val tariffsDatasetLive: LiveData<TariffCategoriesDataset> get() = tariffsDataset
    private val priravikTariffsDataset = MutableLiveData<TariffsDataset>()
    val priravikTariffsDatasetLive: LiveData<TariffsDataset> get() = priravikTariffsDataset

    /**
     * updateTariffs always writes both loading flags as a pair, so observers of either see the
     * same state.
     */
    private val tariffsLoadingState = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = tariffsLoadingState
    private val priravikLoadingState = MutableLiveData<Boolean>()
    val loadingLive: LiveData<Boolean> get() = priravikLoadingState

    // Values are set directly on the main thread and posted from any other thread.
    private suspend fun updateTariffs(context: Context, trip: Status) {
        // An empty category list means the repository has nothing to show yet, so publishing is
        // left to the listener; otherwise the dataset is built and published right away.
        if (tariffsInteractor.getCategories().isEmpty()) {
            if (ThreadUtils.isMainThread()) priravikLoadingState.value = true else priravikLoadingState.postValue(true)
            if (ThreadUtils.isMainThread()) tariffsLoadingState.value = true else tariffsLoadingState.postValue(true)
            // Waits for the tariffs to load; on an error it retries after a pause.
            tariffsInteractor.setErrorListener { t ->
                launch(Dispatchers.Main) {
                    // Only the priravik flag gates the listener: once it is false the load counts
                    // as finished, and later listener calls do nothing.
                    if (priravikLoadingState.value != true) {
                        return@launch
                    }
                    if (t == null) {
                        if (ThreadUtils.useTariffsList()) {
                            val dataset = getPriravikTariffsDataset(trip)
                            if (ThreadUtils.isMainThread()) priravikTariffsDataset.value = dataset else priravikTariffsDataset.postValue(dataset)
                        } else {
                            val dataset = getTariffsDataset(trip)
                            if (ThreadUtils.isMainThread()) tariffsDataset.value = dataset else tariffsDataset.postValue(dataset)
                        }
                    } else {
                        // The retry runs updateTariffs again, which rechecks the categories and,
                        // if they are still empty, raises the flags and registers a new listener.
                        delay(5000)
                        return@launch updateTariffs(context, trip)
                    }
                    // Reached only on success, since the error branch returns first, so both flags
                    // stay true while retries go on.
                    if (ThreadUtils.isMainThread()) priravikLoadingState.value = false else priravikLoadingState.postValue(false)
                    if (ThreadUtils.isMainThread()) tariffsLoadingState.value = false else tariffsLoadingState.postValue(false)
                }
            }

        } else {
            if (ThreadUtils.isMainThread()) priravikLoadingState.value = false else priravikLoadingState.postValue(false)
            if (ThreadUtils.isMainThread()) tariffsLoadingState.value = false else tariffsLoadingState.postValue(false)
            if (ThreadUtils.useTariffsList()) {
                val dataset = getPriravikTariffsDataset(trip)
                if (ThreadUtils.isMainThread()) priravikTariffsDataset.value = dataset else priravikTariffsDataset.postValue(dataset)
            } else {
                val dataset = getTariffsDataset(trip)
                if (ThreadUtils.isMainThread()) tariffsDataset.value = dataset else tariffsDataset.postValue(dataset)
            }
        }
    }

    fun init(context: Context) {
        // Each emission that is a Status reruns updateTariffs, other Trip values are skipped, and
        // the collection runs in this view model's scope.
        editableTripRepository.get().onEach { trip ->
            if (trip is Status) {
                updateTariffs(context, trip)
            }
        }.catch {
            // Errors of the trip flow are ignored.
        }.launchIn(this)
    }

    /**
     * Returns null when the current trip is not a Status or no category is given. The clone is
     * stored under ORDER_OBJECT before the category check, so a null category still writes the
     * cache.
     */
    suspend fun getCategoriesDialog(tariffCategory: TariffCategory?, callbacks: CategoriesDialog.CategoriesCallbacks): CategoriesDialog? {
        val trip = getTripSnapshot()
        if (trip !is Status) {
            return null
        }

        memoryCache.put("ORDER_OBJECT", trip.clone())
        val categoryId = tariffCategory?.id ?: return null

        return CategoriesDialog.newInstance(
            callbacks = callbacks,
            categoryId = categoryId,
            requestedTariffs = editableTripInteractor.getTariffs(trip).map { it.id }.toMutableList(),
            loadingFinished = tariffsInteractor.isLoaded())
    }

    /**
     * Returns no panel when the choice can be applied directly; otherwise it builds a TariffDialog
     * whose filter accepts only the trip's carrier, or every carrier when carrierId is negative.
     */
    suspend fun getPriravikTariffsPanel(
        selectedTariff: Tariff?,
        carrierSelected: (carrier: Carrier) -> Unit
    ): TariffDialog? {
        val tariff = selectedTariff ?: return null

        val trip = getTripSnapshot()
        if (trip !is Status) {
            return null
        }

        // Example: carriers with ids 3 and 5 and a trip carrierId of 5 leave one match, so
        // setTariffs applies the tariff with carrier 5; with carrierId -1 nothing matches and the
        // dialog is shown.
        val userCarrier = tariff.carriers?.filter { it.id == trip.carrierId } ?: emptyList()

        (userCarrier.size == 1).let {
            if (it) {
                setTariffs(listOf(tariff), userCarrier.firstOrNull())
                return null
            }
        }
        memoryCache.put("ORDER_OBJECT", trip.clone())
        return TariffDialog.newInstance(selectedTariff = tariff,
            loadingFinished = tariffsInteractor.isLoaded(),
            carrierSelected = carrierSelected,
            carrierFilter = { c ->
                c.id == trip.carrierId || trip.carrierId < 0
            })
    }

    /**
     * selected is the category of the trip's first category id, and hasStatusInfo is false when
     * allowedChanges or its tariff flag is null.
     */
    private suspend fun getTariffsDataset(trip: Status) = TariffCategoriesDataset(
        categories = tariffsInteractor.getCategories(),
        selectedItems = trip.categoryIds,
        selected = tariffsInteractor.getCategoryById(trip.categoryIds?.firstOrNull()),
        hasStatusInfo = trip.allowedChanges?.tariff.orFalse())

    private suspend fun getPriravikTariffsDataset(trip: Status): TariffsDataset {
        // Only the first category's tariffs are listed. A negative carrierId, which setTariffs
        // stores when no carrier is given, keeps all of them.
        val tariffs = tariffsInteractor.getCategories().firstOrNull()?.tariffs?.filterTo(arrayListOf()) {
            trip.carrierId < 0 || it.hasCarrier(trip.carrierId)
        }
        // The selection is the first listed tariff whose id is in trip.tariffIds; null tariffIds
        // gives no selection.
        val selectedTariff = tariffs?.firstOrNull {
            trip.tariffIds?.contains(it.id).orFalse()
        }
        return TariffsDataset(
            tariffs = tariffs,
            selected = selectedTariff,
            selectedCarrier = selectedTariff
                ?.carriers
                ?.firstOrNull {
                    it.id == trip.carrierId
                },
            hasStatusInfo = trip.allowedChanges?.tariff.orFalse())
    }

    suspend fun setTariffs(tariffs: List<Tariff>?, selectedCarrier: Carrier?) {
        val trip = getTripSnapshot()
        if (trip !is Status) {
            return
        }

        val tariffsIds = tariffs?.mapTo(arrayListOf()) { it.id }
        // Computed from the old ids before they are replaced at the assignment below; either empty
        // list yields no tariff and so adds nothing to the result.
        val tariffIsChanged = hasTariffChanged(trip.tariffIds ?: emptyList(), tariffsIds ?: emptyList())

        // This check also runs before the new ids are written, so the new tariffs are compared
        // with what the trip held until now.
        if (!Tariff.isSameTariffs(editableTripInteractor.getTariffs(trip), tariffs)) {
            trip.tariffDetails = null
        }

        trip.tariffIds = tariffsIds
        // A null carrier is stored as -1, which both carrier filters treat as "accept any
        // carrier".
        trip.carrierId = selectedCarrier?.id ?: -1

        trip.apply {
            // Runs after the new ids are set, so the services come from the newly chosen first
            // tariff and are merged with the trip's current services.
            setServices(ThreadUtils.mergeServices(
                editableTripInteractor.getTariffs(trip).firstOrNull()?.services, trip.getServices(), true), true)
        }

        // extraOptions are dropped by the additionalInfo rule of hasTariffChanged, not by a plain
        // comparison of ids.
        if (tariffIsChanged) {
            trip.extraOptions.clear()
        }

        saveTrip(trip)
    }

    /**
     * This reports true if either the old or the new first tariff has additionalInfo, not if the IDs
     * differ. Two different tariffs without additionalInfo give false, and the same tariff with
     * additionalInfo gives true.
     */
    private fun hasTariffChanged(old: List<Int>, new: List<Int>): Boolean {
        val oldTariff = tariffsInteractor.getTariffsByIds(old).firstOrNull()
        var hasChanged = oldTariff?.additionalInfo != null
        val newTariff = tariffsInteractor.getTariffsByIds(new).firstOrNull()
        hasChanged = newTariff?.additionalInfo != null || hasChanged
        return hasChanged
    }

    /**
     * Returns clone() of the repository's current trip, or null when there is no value or it is
     * not a Status.
     */
    private suspend fun getTripSnapshot() = editableTripRepository.get().value?.run {
        (this as? Status)?.clone()
    }

    private suspend fun saveTrip(trip: Trip) {
        if (trip !is Status) {
            return
        }
        // The route is prepared with the trip's tariffs before the trip is saved, so the save
        // happens after prepareRoute has run.
        tripsInteractor.prepareRoute(trip, editableTripInteractor.getTariffs(trip).toMutableList(), true)
        editableTripRepository.save(trip)
    }
}
