/*
 * Answers questions about a trip being edited: its route points, tariffs, delivery contacts,
 * locked changes, whether the route has enough points, and what a pre-save check reports. Every
 * public method returns a neutral value (false, empty list or null) unless the trip is a Status.
 * Most answers come from the first tariff returned for the trip's tariff ids. The pre-save check
 * tries each case in a fixed order: empty route point, required options, unavailable options, a
 * switch to GooglePay, and otherwise Valid.
 */
package app.interactor

import android.content.Context
import cache.MemoryCache
import app.extensions.BooleanUtils
import app.model.PreSaveCheckResult
import app.model.Trip
import com.priravik.base.R
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.route_meta.PointMeta
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.struct.status.Status

internal class EditableTripInteractorImpl(
    private val memoryCache: MemoryCache,
    private val authInteractor: AuthRepository,
    private val countryInteractor: CountryInteractor,
    private val tariffsInteractor: TariffRepository
) : TripDataSource {

    /**
     * Read from the cache on every access; empty string when the entry is missing or is not a
     * String.
     */
    private val currency: String
        get() = memoryCache["CURRENCY"] as? String ?: ""

    /**
     * Decided by the first tariff only, so false when there are no tariffs.
     */
    override suspend fun isDelivery(trip: Trip?): Boolean {
        if (trip !is Status) return false
        val tariff = getTariffs(trip).firstOrNull()
        return tariff?.isDelivery() ?: false
    }

    override suspend fun getRouteForDisplay(trip: Trip): List<RoutePoint> {
        val firstTariff = getTariffs(trip).firstOrNull()
        // The first tariff may be null here and is still passed on.
        return (trip as? Status)?.routePoints(currency, firstTariff).orEmpty()
    }

    override suspend fun getTariffs(trip: Trip): List<Tariff> {
        if (trip !is Status) return emptyList()
        // The order returned here decides which tariff the other methods treat as first.
        return tariffsInteractor.getTariffsByIds(trip.getTariffIds())
    }

    override suspend fun isMeetPointExtend(trip: Trip?): Boolean {
        if (trip !is Status) return false
        val firstTariff = getTariffs(trip).firstOrNull()
        return firstTariff?.isMeetPointExtend() ?: false
    }

    override suspend fun getDeliveryContact(trip: Trip?, sender: Boolean): Pair<String, String>? {
        // Contacts exist only when the first tariff has meet-point extend; null also when the trip
        // has no delivery info.
        if (!isMeetPointExtend(trip)) return null
        return if (trip is Status) {
            trip.getDeliveryInfo()?.let { if (sender) Pair(
                it.getSenderName(),
                it.getSenderPhone()
            ) else Pair(
                it.getRecipientName(),
                it.getRecipientPhone()
            ) }
        } else null
    }

    /**
     * Ids are added when the matching permission is not true: 274 when the comment may not change,
     * and every option id except 274 when options may not change. Example: both flags false,
     * options 5 and 274 gives [274, 5]. A null permission object gives an empty list.
     */
    override suspend fun getAllowedChanges(trip: Trip): ArrayList<Int> {
        return if (trip is Status) {
            val allowedChanges = arrayListOf<Int>()
            trip.getAllowedChanges()?.apply {
                if (!BooleanUtils.isTrue(this.canChangeComment)) {
                    allowedChanges.add(274)
                }
                val options = trip.options
                if (options != null && !BooleanUtils.isTrue(this.canChangeOptions)) {
                    options.forEach { if (it.getId() != 274) allowedChanges.add(it.getId()) }
                }
            }
            allowedChanges
        } else {
            arrayListOf()
        }
    }

    /**
     * The source is used only to compare payment methods; a null source counts as a change. A
     * value that is not a Status gives null.
     */
    override suspend fun getPreSaveCheckResult(source: Trip?, value: Trip?): PreSaveCheckResult? {
        val src = if (source != null) {
            runCatching { source as? Status }.getOrNull()
        } else {
            null
        }
        val result: PreSaveCheckResult? = (value as? Status)?.let { trip ->
            if (hasEmptyRequiredPoint(trip) != null) {

                val pointHint = hasEmptyRequiredPoint(trip)


                pointHint?.let {
                    // Text is resolved later from the given Context, so a null context yields null
                    // text.
                    PreSaveCheckResult.PointHint { context ->
                        when {
                            // A point without meta at index 0 or 1 gets the departure or
                            // destination message; a point with meta gets a message built from its
                            // lowercased name.
                            pointHint.first == 0 && pointHint.second == null -> {
                                context?.getString(R.string.SelectPointOfDepartureMsg)
                            }
                            pointHint.first == 1 && pointHint.second == null -> {
                                context?.getString(R.string.SelectDestinationMsg)
                            }
                            pointHint.second?.getValue().isNullOrBlank() -> {
                                context?.getString(
                                    R.string.SelectPoint,
                                    pointHint.second?.name?.lowercase() ?: ""
                                )
                            }
                            else -> {
                                null
                            }
                        }

                    }
                }

            } else {
                when {
                    // Required options win over unavailable ones, and only the first option's text
                    // is shown.
                    getRequiredOptions(trip).isNotEmpty() -> {
                        val opts = getRequiredOptions(trip)
                        val optionHint = { context: Context? ->
                            opts.firstOrNull()?.getHint()
                        }
                        PreSaveCheckResult.RequiredOptions(optionHint)
                    }
                    getNonRequiredOptions(trip).isNotEmpty() -> {
                        val opts = getNonRequiredOptions(trip)
                        PreSaveCheckResult.NonRequiredOptions { context ->
                            if (context != null) opts.firstOrNull()?.getDescription(context) else null
                        }
                    }
                    // Fires only when the method changed to exactly "GooglePay". The country is
                    // looked up from the current user's city id among the countries from
                    // getCountries(true).
                    src?.getPaymentMethod() != trip.getPaymentMethod() && trip.getPaymentMethod() == "GooglePay" -> {
                        val method: String = trip.getPaymentMethod() ?: "Cash"
                        val city = authInteractor.getCurrentUser().getCity()
                        PreSaveCheckResult.PaymentCountry(
                            method,
                            countryInteractor.getCountryByCityId(
                                city?.getId(),
                                countryInteractor.getCountries(true)
                            )
                        )
                    }
                    else -> {
                        PreSaveCheckResult.Valid
                    }
                }
            }
        }

        return result
    }

    /**
     * True when either one point suffices (a non-null first point and any tariff with min points
     * 1) or there are at least two entries and at least one is non-null. Example: [A, null] with
     * no such tariff is true.
     */
    override suspend fun hasEnoughPoints(trip: Trip): Boolean {
        if (trip !is Status) return false
        // Checks every tariff, while hasEmptyRequiredPoint checks only the first.
        val tariff = tariffsInteractor.getTariffsByIds(trip.getTariffIds()).any { it.getMinPoints() == 1 }
        val route = trip.getRoute()
        return (route.size >= 1 && route.firstOrNull() != null &&
                tariff) || (
                route.size >= 2 && route.filterNotNull().isNotEmpty())
    }

    /**
     * Despite the names, this collects options that are not available.
     */
    private fun getNonRequiredOptions(trip: Status): MutableList<Option> {
        val requiredOptions = mutableListOf<Option>()
        trip.getOptions(true)?.let { it.forEach { if (!it.isAvailable()) requiredOptions.add(it) } }
        return requiredOptions
    }

    private fun getRequiredOptions(trip: Status): MutableList<Option> {
        val requiredOptions = mutableListOf<Option>()
        trip.getOptions(true)?.let { it.forEach { if (it.isRequired()) requiredOptions.add(it) } }
        return requiredOptions
    }

    // Index and meta of the first route point that still has to be filled in, or null
    private suspend fun hasEmptyRequiredPoint(trip: Status): Pair<Int, PointMeta?>? {
        // Uses the display route, so points depend on the currency and the first tariff.
        val route = getRouteForDisplay(trip)
        route.forEachIndexed { idx, point ->
            when {
                // A point with meta is reported only when the meta is required, its value is null
                // or empty and the point has no address.
                point.getMeta() != null -> if (point.getMeta()?.isRequired() == true && point.getMeta()?.getValue()
                        .isNullOrEmpty() && point.getAddress() == null
                ) {
                    return Pair(idx, point.getMeta())
                }
                else -> {
                    // Without meta, only indices 0 and 1 are checked, and index 1 is skipped when
                    // the first tariff needs one point.
                    when (idx) {
                        0 -> if (route.firstOrNull()
                                ?.getAddress() == null
                        ) return Pair(idx, null)
                        1 -> if (route.getOrNull(1)
                                ?.getAddress() == null && getTariffs(trip).firstOrNull()
                                ?.getMinPoints() != 1
                        ) return Pair(idx, null)
                    }
                }
            }
        }
        // Null means no checked point is missing, and the caller then moves on to the option
        // checks.
        return null
    }
}
