/*
 * Caches tariff categories in memory and answers tariff, category and carrier lookups from that
 * cache. getCategories fills the cache from the item store, and the background load that
 * setErrorListener starts fills it from the server. The load saves a non-empty result to the store
 * and updates the stored stop limit; otherwise it clears the store. Returned tariffs and carriers
 * are clones or copies of the cached ones.
 */
package app.interactor

import android.content.Context
import app.data.AuthDataRepository
import app.data.ItemStore
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import preferences.AppPreferences

class TariffsInteractorImpl constructor(
    private val context: Context,
    private val commonRepository: ItemStore,
    private val authDataRepository: AuthDataRepository,
    private val serverApi: PriravikApi
) : TariffRepository {

    /**
     * Holds the running or last load; while it is active, setErrorListener attaches later callers
     * to it instead of starting another.
     */
    private var loadJob: Job? = null

    /**
     * Null until getCategories reads the store or the load job assigns the server result.
     */
    private var tariffGroups: List<TariffCategory>? = null

    private var loading: Boolean = false

    override suspend fun getTariffTitle(tariffClass: Int, carrierId: Int): String? {
        return serverApi.getCarrierTitle(tariffClass, carrierId)
    }

    /**
     * Carrier -1 returns the cache itself, which may be null. Any other id builds one synthetic
     * category of every cached tariff where hasCarrier is true, so the result is a one-element
     * list even when the cache is null.
     */
    override fun getTariffs(carrierId: Int) = when (carrierId) {
        -1 -> tariffGroups
        else -> TariffCategory().apply {
            tariffs = arrayListOf()
            tariffGroups?.forEach {
                it.tariffs?.forEach { tariff ->
                    if (tariff.hasCarrier(carrierId)) tariffs?.add(tariff)
                }
            }
        }.let { arrayListOf(it) }
    }

    /**
     * Clones every status-1 tariff; with none, falls back to a clone of the first category's
     * firstTariff, and to null when that is missing too.
     */
    private fun getActiveTariffs() = mutableListOf<Tariff>()
        .apply {
            getTariffs()?.let { categories ->
                for (category in categories) {
                    val ts = category.tariffs
                    if (ts != null) {
                        for (tariff in ts) {
                            if (tariff.status == 1) {
                                add(tariff.clone())
                            }
                        }
                    }
                }
            }
        }
        .takeIf { it.isNotEmpty() }
        ?: (getTariffs()?.firstOrNull()?.firstTariff?.clone())?.let { arrayListOf(it) }

    override fun getTariffsByIds(ids: Collection<Int>?): List<Tariff> = filterTariffs(getTariffs(), ids)

    /**
     * Caches even an empty store result, so later calls return it without reading the store again.
     */
    override suspend fun getCategories(): List<TariffCategory> = tariffGroups ?: commonRepository.getItems().toMutableList().apply {
        tariffGroups = this
    } ?: arrayListOf()

    /**
     * Falls back from the tariffs matching ids, to the tariff ids saved in shared preferences, to
     * the active tariffs, and finally to an empty list.
     */
    override fun filterTariffs(values: Collection<TariffCategory>?, ids: Collection<Int>?)
            = values.filterTariffs2(ids) ?: getTariffsFromPreferences() ?: getActiveTariffs() ?: arrayListOf()

    private fun getTariffsFromPreferences(): List<Tariff>? {
        // Unparseable entries become -1 and are dropped, together with any literal -1; with no
        // usable id this returns null.
        val ids = context.getSharedPreferences("priravik", Context.MODE_PRIVATE)
            ?.getStringSet("tariffs", mutableSetOf())
            ?.map {
                try {
                    it.toInt()
                } catch (e: Throwable) {
                    -1
                }
            }
            ?.filter { it != -1 }
            ?.toSet()

        if (ids.isNullOrEmpty()) {
            return null
        }

        return getTariffs().filterTariffs2(ids)
    }

    private fun Collection<TariffCategory>?.filterTariffs2(ids: Collection<Int>?): List<Tariff>? {
        val result = arrayListOf<Tariff>()
        this?.forEach { category ->
            category.tariffs?.forEach { tariff ->
                if (ids?.contains(tariff.id) == true) {
                    result.add(tariff.clone())
                    // a category without multiple choice yields only its first matching tariff
                    if (category.multipleChoice != true) {
                        // The early return ends the whole search: with ids {5, 7}, a single-choice
                        // category holding 5 placed before one holding 7 yields only [5].
                        return result
                    }
                }
            }
        }
        return result.takeIf { it.isNotEmpty() }
    }

    override fun getCategoryById(id: Int?)
            = getTariffsByIds(id?.let { arrayListOf(it) })
        .find { true }
        .let { tariff ->
            // the last category containing the tariff is taken
            getTariffs(-1)
                ?.lastOrNull { it.tariffs?.find { tariff != null && it.id == tariff.id } != null }
        }

    override fun getCategoryName(id: Int?) = getCategoryById(id)?.categoryName

    override fun isLoaded() = authDataRepository.getHelloResponse()?.flags?.isCompleted == true

    override fun isRefreshing(): Boolean = loadJob?.isActive == true

    override fun setLoadingVisible(visible: Boolean) {
        loading = visible
    }

    override fun setErrorListener(finished: (ex: Throwable?) -> Unit) {

        // A joining caller gets the job's completion cause. That is null even when the server list
        // was empty, because the empty case hands an Exception to the first callback without
        // throwing it.
        if (isRefreshing()) {

            loadJob?.invokeOnCompletion {
                finished(it)
            }

            return
        }

        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                finished(exception)
            }
        }

        loadJob = GlobalScope.launch(handler) {
            // The cache is assigned before the empty check, so an empty server list leaves an
            // empty cache and hasTariffs returns false.
            tariffGroups = serverApi.getFavoriteAddresses()
            tariffGroups?.takeIf { it.isNotEmpty() }
                ?.let {
                    commonRepository.saveItems(it)
                    // The server's stop limit: the most points a tariff's route takes, less the pickup and the destination.
                    AppPreferences(context).maxStops = ((it.flatMap { c -> c.tariffs.orEmpty() }.mapNotNull { t -> t.routeMeta?.pointsLimit }.maxOrNull() ?: 2) - 2).coerceAtLeast(0)
                    finished(null)
                }
                ?: run {
                    commonRepository.clearItems()
                    finished(Exception())
                }
        }
    }

    override fun isLoadingVisible() = loading

    override fun hasTariffs() = !tariffGroups.isNullOrEmpty()

    override fun isCarrierAvailable(id: Int?) = !getCategoryName(id).isNullOrBlank()

    override fun getCarrierOfTariff(tariff: Tariff): Carrier = findCarrier(
        tariff,
        context.getSharedPreferences("priravik", 0).getInt("carrier", -1)
    )

    /**
     * Searches only the cache; a null or unknown code falls back to the first category, and an
     * empty cache gives null.
     */
    override fun getCategoryByCode(categoryCode: String?): TariffCategory? = tariffGroups?.firstOrNull { it.code?.equals(categoryCode, ignoreCase = true) == true }
        ?: tariffGroups?.firstOrNull()

    fun findCarrier(tariff: Tariff, carrierId: Int): Carrier = pickCarrier(tariff.carriers!!, carrierId)

    /**
     * Order: the carrierId match unless carrierId is -1, then defaultFlag 1, then the first
     * carrier; an empty list throws. Example: carriers 3 and 8, with 8 as default and carrierId 5,
     * give a copy of 8.
     */
    fun pickCarrier(carriers: List<Carrier>, carrierId: Int): Carrier {

        if (carrierId != -1) {
            carriers.firstOrNull { it.id == carrierId }?.let { return it.copy() }
        }

        return carriers.firstOrNull { it.defaultFlag == 1 }
            ?.let { return it.copy() }
            ?: carriers[0].copy()
    }
}
