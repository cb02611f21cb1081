/*
 * Builds the tariff-selection state for the current order and publishes it through LiveData. It
 * produces one of two dataset shapes, chosen by ThreadUtils.useTariffsList(): a category dataset
 * with a title, or a flat tariff list with the order's carrier. init merges a filtered
 * login-result flow with the order flow, and each emission runs updateTariffs. updateTariffs
 * either waits for the tariff interactor's error listener or builds the dataset directly, first
 * writing a default tariff into the order when none is selected. saveTariffs stores a choice in
 * preferences and the order, then runs the same update. updateJob is shared by these paths, and an
 * ON_STOP event cancels it.
 */
package com.priravik.priravik.feature.order

import android.content.Context
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory
import app.tariff.CategoriesDialog
import ib.TariffDialog
import cache.MemoryCache
import utils.ThreadUtils
import utils.postOrSetValue
import app.data.OrderRepository
import app.model.OrderPriravikTariffsDataset
import app.model.OrderTariffsDataset
import app.interactor.AuthRepository
import app.interactor.LoginResult
import app.interactor.OrderInteractor
import app.interactor.RoutePointTracker2
import app.interactor.TariffRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.extensions.orZero
import app.extensions.withPrevious
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The launch calls below run in the coroutine scope that CoroutineViewModel provides.
 */
class OrderTariffsViewModel(
    private val orderRepository: OrderRepository,
    private val authInteractor: AuthRepository,
    private val orderInteractor: OrderInteractor,
    private val tariffsInteractor: TariffRepository,
    private val suggestAddressInteractor: RoutePointTracker2,
    private val memoryCache: MemoryCache
) : CoroutineViewModel() {

    /**
     * Holds the coroutine last started from the interactor's error listener. It is cancelled when
     * updateTariffs starts, on each listener call before a new launch, and on ON_STOP, so at most
     * one listener rebuild is pending.
     */
    private var updateJob: Job? = null

    /**
     * Only one of the two dataset LiveData is filled by any update, depending on
     * ThreadUtils.useTariffsList().
     */
    private val mutableDataset = MutableLiveData<OrderTariffsDataset>()
    val dataset: LiveData<OrderTariffsDataset> = mutableDataset

    private val mutableTariffsData = MutableLiveData<OrderPriravikTariffsDataset>()
    val tariffsData: LiveData<OrderPriravikTariffsDataset> = mutableTariffsData

    /**
     * Loading and refreshing are raised together and cleared together; the listener reads
     * refreshing to decide whether its rebuild is still wanted.
     */
    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    private val mutableRefreshing = MutableLiveData<Boolean>()
    val refreshing: LiveData<Boolean> = mutableRefreshing

    /**
     * Checks only the first tariff of each list, so empty lists give false. An old first tariff
     * with carrier info and a new one without still gives true.
     */
    private fun hasCarrierInTariffs(oldTariffs: List<Tariff>, newTariffs: List<Tariff>): Boolean {
        val oldHasCarrier = oldTariffs.firstOrNull()?.getCarrierInfo() != null
        val newHasCarrier = newTariffs.firstOrNull()?.getCarrierInfo() != null
        return oldHasCarrier || newHasCarrier
    }

    /**
     * Uses the selected category's tariff as the default, or clears the order's tariff when there
     * is none. It then rebuilds from the order read after that write, so the returned dataset
     * shows the new selection.
     */
    private suspend fun applyCategoryDataset(dataset: OrderTariffsDataset): OrderTariffsDataset {
        val tariff = dataset.getSelectedCategory()?.getTariff()
        if (tariff != null) {
            orderInteractor.setTariff(listOf(tariff), null, false)
        } else {
            orderInteractor.setTariff(null, null, false)
        }

        val order = orderRepository.orderFlow.value
        return getOrderTariffsDataset(order)
    }

    /**
     * The default is the first tariff in the list with its first carrier; the dataset is rebuilt
     * from the order after the write.
     */
    private suspend fun applyPriravikDataset(dataset: OrderPriravikTariffsDataset): OrderPriravikTariffsDataset {
        val tariff = dataset.getTariffs()?.firstOrNull()
        val carrier = tariff?.getCarriers()?.firstOrNull()
        if (tariff != null) {
            orderInteractor.setTariff(listOf(tariff), carrier, false)
        } else {
            orderInteractor.setTariff(null, null, false)
        }

        val order = orderRepository.orderFlow.value
        return getOrderPriravikTariffsDataset(order)
    }

    private suspend fun updateTariffs(context: Context?) {
        updateJob?.cancel()

        // While the loading shows or tariffs are there, the datasets are built in the
        // listener; otherwise they are built directly, but only when the interactor is not
        // refreshing.
        if (tariffsInteractor.isLoadingVisible() || tariffsInteractor.hasTariffs()) {
            // The interactor's own loading indicator is hidden, and this model's loading and
            // refreshing flags take over until the listener reports.
            tariffsInteractor.setLoadingVisible(false)
            mutableRefreshing.postOrSetValue(true)
            mutableLoading.postOrSetValue(true)

            // The datasets are rebuilt once the interactor reports back
            tariffsInteractor.setErrorListener { error ->
                updateJob?.cancel()
                // Runs on Main so that the refreshing value read next and the flag writes happen
                // on the main thread.
                updateJob = launch(Dispatchers.Main) {
                    // If refreshing was already cleared, another update has published, so this
                    // result is dropped.
                    if (mutableRefreshing.value != true) {
                        return@launch
                    }

                    if (error != null) {
                        // Retry after a failed load
                        delay(5000)
                        updateTariffs(context)
                        return@launch
                    }

                    // The order's tariff and carrier are cleared before the dataset is read from
                    // the order.
                    orderInteractor.setTariff(null, null, false)

                    val order = orderRepository.orderFlow.value
                    if (ThreadUtils.useTariffsList()) {
                        mutableTariffsData.postOrSetValue(getOrderPriravikTariffsDataset(order))
                    } else {
                        mutableDataset.postOrSetValue(getOrderTariffsDataset(order))
                    }

                    mutableRefreshing.postOrSetValue(false)
                    mutableLoading.postOrSetValue(false)
                }
            }
        } else if (!tariffsInteractor.isRefreshing()) {
            val order = orderRepository.orderFlow.value

            if (ThreadUtils.useTariffsList()) {
                var dataset = getOrderPriravikTariffsDataset(order)
                // A default tariff is written only when the order has no selected tariff, so an
                // existing choice is kept.
                if (dataset.getSelectedTariff() == null) {
                    dataset = applyPriravikDataset(dataset)
                }

                withContext(Dispatchers.Main) {
                    mutableTariffsData.postOrSetValue(dataset)
                }
            } else {
                var dataset = getOrderTariffsDataset(order)
                // An empty or null id list counts as no selection.
                if (dataset.getSelectedTariffsIds().isNullOrEmpty()) {
                    dataset = applyCategoryDataset(dataset)
                }

                withContext(Dispatchers.Main) {
                    mutableDataset.postOrSetValue(dataset)
                }
            }

            // Both flags are cleared only after the dataset has been posted.
            withContext(Dispatchers.Main) {
                mutableRefreshing.postOrSetValue(false)
                mutableLoading.postOrSetValue(false)
            }
        }
    }

    /**
     * Finds the category from the order's first tariff. With exactly one tariff id, the title is
     * that tariff's name in the category. Otherwise it is the category's non-empty description, or
     * else null. Example: ids [7] with tariff 7 named "Economy" gives "Economy"; ids [7, 9] fall
     * back to the description.
     */
    private suspend fun getOrderTariffsDataset(order: Order): OrderTariffsDataset {
        val categories = tariffsInteractor.getCategories()

        val orderTariffsIds = order.getTariffIds()
        val orderTariffs = order.getTariffs()
        val tariff = orderTariffs?.firstOrNull()
        val category = tariffsInteractor.getCategoryById(tariff?.id)

        var title: String? = null
        if (orderTariffsIds.size == 1 && category != null) {
            orderTariffsIds.mapNotNull { tariffId ->
                category.tariffs?.find { it.id == tariffId }
            }.firstOrNull()?.let { tariff ->
                title = tariff.name
            }
        }

        if (title == null) {
            val description = category?.description
            if (!description.isNullOrEmpty()) {
                title = description
            }
        }

        return OrderTariffsDataset(title, categories, orderTariffsIds, category)
    }

    /**
     * Only the first category is used. The selected tariff is the first tariff in it whose id is
     * among the order's ids, and it is null when the categories list is empty.
     */
    private suspend fun getOrderPriravikTariffsDataset(order: Order): OrderPriravikTariffsDataset {
        val category = tariffsInteractor.getCategories().firstOrNull()
        val categoryTariffs = category?.tariffs
        val selectedTariff = categoryTariffs?.find { order.getTariffIds().contains(it.id) }
        val carrier = order.carrier
        return OrderPriravikTariffsDataset(categoryTariffs, selectedTariff, carrier)
    }

    /**
     * Only ON_STOP acts; it cancels a pending listener rebuild. The context is not read.
     */
    fun onLifecycleEvent(context: Context?, event: Lifecycle.Event) {
        if (Lifecycle.Event.ON_STOP == event) {
            updateJob?.cancel()
        }
    }

    /**
     * When save is true, tariff ids are stored as a string set under "tariffs" and the carrier id
     * under "carrier", with a null id stored as 0. A null list or carrier leaves its earlier key
     * untouched. Editor.apply writes asynchronously.
     */
    suspend fun saveTariffs(
        context: Context,
        tariffs: List<Tariff>?,
        carrier: Carrier?,
        save: Boolean = true
    ) {
        if (save) {
            context.getSharedPreferences("priravik", Context.MODE_PRIVATE).edit().apply {
                tariffs?.map { it.id.toString() }?.let {
                    putStringSet("tariffs", it.toSet())
                }
                carrier?.let {
                    putInt("carrier", it.id.orZero())
                }
            }.apply()
        }

        // The current tariffs are read before setTariff so that the carrier check compares the old
        // selection with the new one.
        val currentTariffs = orderInteractor.getOrderFlow().value.getTariffs()
        orderInteractor.setTariff(tariffs, carrier, false)

        // A carrier on either side resets the order state and the address tracker.
        if (hasCarrierInTariffs(currentTariffs ?: emptyList(), tariffs ?: emptyList())) {
            orderInteractor.resetState()
            suggestAddressInteractor.reset()
        }

        updateTariffs(context)
    }

    /**
     * A query "id" that parses as an Int returns null. A missing or unparsable id falls through.
     * Then a non-empty "category" is looked up by code, and otherwise the category of the order's
     * first tariff is used. Example: "?id=12" gives null; "?id=abc&category=x" gives the category
     * with code "x".
     */
    suspend fun getCategoryFromUri(uri: Uri?): TariffCategory? {
        val order = orderRepository.orderFlow.value

        val tariffParam: Int? = runCatching { uri?.getQueryParameter("id")?.toInt() }.getOrNull()
        if (tariffParam != null) {
            // A link with a tariff id selects no category
            return null
        } else {
            val categoryParam: String? = runCatching { uri?.getQueryParameter("category") }.getOrNull()
            var fromCategory: TariffCategory? = null
            if (categoryParam.isNullOrEmpty()) {
                fromCategory = tariffsInteractor.getCategoryById(order.getTariffs()?.firstOrNull()?.id)
            } else {
                fromCategory = tariffsInteractor.getCategoryByCode(categoryParam)
            }

            return fromCategory
        }
    }

    suspend fun createCategoriesDialog(
        category: TariffCategory?,
        showCategories: Boolean,
        callbacks: CategoriesDialog.CategoriesCallbacks
    ): CategoriesDialog? {
        // A clone of the order goes into memoryCache under "ORDER_OBJECT" even when no dialog is
        // returned because the category or its code is null.
        val order = orderRepository.orderFlow.value.clone()
        memoryCache.put("ORDER_OBJECT", order)

        return category?.code?.let { code ->
            CategoriesDialog.newInstance(
                callbacks,
                code,
                order.getTariffIds(),
                tariffsInteractor.isLoaded(),
                showCategories
            )
        }
    }

    suspend fun createTariffDialog(
        selectedTariff: Tariff?,
        carrierSelected: (carrier: Carrier) -> Unit
    ): TariffDialog? {
        // With no tariff selected, nothing is cached and no dialog is created.
        val tariff = selectedTariff ?: return null
        val order = orderRepository.orderFlow.value.clone()
        memoryCache.put("ORDER_OBJECT", order)

        return TariffDialog.newInstance(tariff, tariffsInteractor.isLoaded(), carrierSelected)
    }

    fun init(context: Context?, coroutineScope: CoroutineScope) {

        // Only the change from Empty to Success, or from Empty to a Failure with a null error,
        // passes, so repeated results after the first do not trigger updates.
        val loginResultFlow =
            authInteractor.getCitiesFlow()
                .withPrevious()
                .filter { (previous, current) ->
                    previous == LoginResult.Empty &&
                        (current is LoginResult.Success || current is LoginResult.Failure && current.error == null)
                }

        // Refreshing starts true so the screen shows progress until the first update clears it.
        mutableRefreshing.postOrSetValue(true)

        // Each order change or qualifying login result runs an update. Collection lives in the
        // caller's scope, and catch {} ends it quietly on an upstream flow error.
        merge(loginResultFlow, orderRepository.orderFlow).onEach {
            try {
                updateTariffs(context)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so cancelling the collecting scope still stops
                // collection.
                throw e
            } catch (e: Exception) {
                // A failed update leaves the flow collecting, so later changes update tariffs.
            }
        }
            .catch {}
            .launchIn(coroutineScope)
    }
}
