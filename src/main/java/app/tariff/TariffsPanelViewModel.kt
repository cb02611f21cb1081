/*
 * Holds the tariff panel state between configuration changes. It reads the order from the memory
 * cache and its launch options from the Bundle, builds TariffItem rows for the current category,
 * and adds prices once a server calculation returns. The selection lives in selectedTariffIds:
 * each click updates it and rebuilds the rows. The chosen Tariff objects go out through
 * selectedTariffs, either at once for single choice or when publishSelectedTariffs is called.
 */
package app.tariff

import app.analytics.TariffListener
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cache.MemoryCache
import com.priravik.priravik.api.OrderAction
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCalculateResponse
import com.priravik.priravik.struct.TariffCategory
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.extensions.orFalse
import app.interactor.TariffRepository
import app.interactor.TripPriceCalculator
import app.model.OrderView
import app.tariff.TariffAdapter.TariffItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Controller to actually load the data (prices, selected tariffs etc) and keep states between
 * configuration changes
 */
class TariffsPanelViewModel @AssistedInject constructor(
    private val tariffsInteractor: TariffRepository,
    private val calculateInteractor: TripPriceCalculator,
    private val tariffsAnalytics: TariffListener,
    memoryCache: MemoryCache,
    @Assisted args: Bundle?
) : CoroutineViewModel() {

    private val mutableTariffs = MutableLiveData<List<TariffCategory>>()
    val tariffs: LiveData<List<TariffCategory>> = mutableTariffs

    private val mutablePrices = MutableLiveData<Pair<TariffCategory?, List<TariffItem>>>()
    val prices: LiveData<Pair<TariffCategory?, List<TariffItem>>> = mutablePrices

    private val mutableSelectedTariffs = MutableLiveData<List<Tariff>>()
    val selectedTariffs: LiveData<List<Tariff>> = mutableSelectedTariffs

    /**
     * Null when the cache has no OrderView under this key; calculatePrices then does nothing, so
     * rows never get prices.
     */
    private val order = memoryCache.get("ORDER_OBJECT") as? OrderView

    private val categoryCode = args?.getString("categoryCode")
    private val tariffInfoEnabled = args?.getBoolean("tariffInfoEnabled", false) ?: false
    private val showTariffCategories = args?.getBoolean("extraShowTariffCategories", false) ?: false

    /**
     * Responses are keyed by their key(), and rows look them up by tariff id as text, so id 7
     * reads key "7". Entries are only added or overwritten, never cleared, so switching category
     * reuses prices calculated earlier.
     */
    private val calculateResponses = mutableMapOf<String, TariffCalculateResponse>()
    /**
     * Seeded from the selectedTariffs list in args; as a set, duplicate ids collapse into one.
     */
    private val selectedTariffIds = mutableSetOf<Int>().apply {
        addAll(args?.getIntegerArrayList("selectedTariffs").orEmpty())
    }

    private var currentCategory = tariffsInteractor.getCategoryByCode(categoryCode)

    /**
     * Runs after the fields above are set. Rows are posted first without prices, and
     * calculatePrices fills them in later.
     */
    init {
        mutableTariffs
            .setValue(
                if (showTariffCategories) tariffsInteractor.getTariffs(-1).orEmpty()
                else emptyList()
            )
        rebuildPriceItems()
        calculatePrices()
    }

    /**
     * Send request to server to calculate tariffs and produce TariffItem list
     */
    fun calculatePrices() {
        val state = order?.state ?: return
        // The request runs on IO, but the map update and the row rebuild happen back on Main.
        launch(Dispatchers.IO) {
            val response = calculateInteractor.calculateTariffs(OrderAction.TARIFFS_CALCULATE, state)
            withContext(Dispatchers.Main) {
                for (it in response) calculateResponses[it.key() ?: ""] = it
                rebuildPriceItems()
            }
        }
    }

    /**
     * Propagate selected tariffs, analytics etc
     */
    fun publishSelectedTariffs() {
        val tariffs = tariffsForSelectedIds()
        tariffsAnalytics.showTariffs(tariffs)
        mutableSelectedTariffs.postValue(tariffs.toMutableList())
    }

    private fun tariffsForSelectedIds(): List<Tariff> {
        // Ids outside the current category are left out of the result but stay in the set, so they
        // count again if that category is set back.
        val selectedTariffs = selectedTariffIds
            .filter { currentCategory?.containsTariffId(it).orFalse() }
        return tariffsInteractor.getTariffsByIds(selectedTariffs)
    }

    private fun rebuildPriceItems() {
        val category = currentCategory
        // A null category yields an empty row list. price and minPrice stay null until a response
        // for that tariff id arrives.
        val items = (category?.tariffs ?: emptyList()).map {
            TariffItem(
                it.id(),
                it.title(),
                it.subtitle(),
                calculateResponses[it.id().toString()]?.price(),
                calculateResponses[it.id().toString()]?.minPrice(),
                it.feedTime(),
                isSelected = selectedTariffIds.contains(it.id()).orFalse(),
                isMultiply = currentCategory?.isMultiply.orFalse(),
                isDescriptionEnabled = tariffInfoEnabled
            )
        }
        mutablePrices.postValue(category to items)
    }

    fun setCategory(category: TariffCategory?) {
        currentCategory = category
        // Rows redraw at once with any cached prices, then a fresh calculation is requested.
        rebuildPriceItems()
        calculatePrices()
    }

    fun onTariffClicked(clicked: TariffItem) {
        // Single-choice categories clear the set first, so the click always leaves exactly that id
        // selected and drops ids from other categories too.
        if (!currentCategory?.isMultiply.orFalse()) {
            selectedTariffIds.clear()
        }
        // In multi-choice mode a click toggles, but the last id is kept: with {3}, clicking 3
        // stays {3}; with {3,5}, clicking 5 gives {3}.
        if (!selectedTariffIds.add(clicked.id)) {
            if (selectedTariffIds.size > 1) selectedTariffIds.remove(clicked.id)
        }
        val tariffs = tariffsForSelectedIds()
        tariffsAnalytics.showOptions(clicked.id, clicked.isMultiply, tariffs.map { it.id() })
        rebuildPriceItems()
        // Multi-choice selections are not posted here; they go out through publishSelectedTariffs.
        if (!clicked.isMultiply) {
            mutableSelectedTariffs.postValue(tariffs.toMutableList())
        }
    }
}
