/*
 * Routes a stored order deeplink to one of three ways of filling in the order, and returns whether
 * it was applied. handleReferrer is the entry point. It skips links already flagged done, saves
 * the result of reset to the deeplink repository, then picks a handler from the URI's scheme or
 * host. Geo links are turned into an address that replaces the last plain route point of the
 * current order. The other accepted hosts pass the URI or intent to the order interactor, then
 * clear the saved "order" token.
 */
package app.interactor

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri

import java.util.regex.Pattern

import cache.MemoryCache
import app.data.OrderDeeplinkRepository
import app.data.OrderRepository
import app.deeplink.DeepLinkSource
import app.extensions.BooleanUtils
import app.model.OrderDeeplink

class OrderDeeplinkInteractorImpl(
    private val memoryCache: MemoryCache,
    private val orderRepository: OrderRepository,
    private val orderDeeplinkRepository: OrderDeeplinkRepository,
    private val authInteractor: AuthRepository,
    private val orderInteractor: OrderInteractor,
    private val addressesInteractor: AddressSearchRepository
): ReferrerHandler {

    /**
     * Hands the URI on only when a context exists, but still clears the "order" token and returns
     * true when the context is null.
     */
    private suspend fun createOrderFromDeepLink(ctx: Context?, uri: Uri, type: DeepLinkSource = DeepLinkSource.DEFAULT): Boolean {
        ctx?.let { orderInteractor.handleDeepLink(it, uri, type) }
        authInteractor.saveToken("order", null)
        return true
    }

    private suspend fun createOrderFromGeo(link: String): Boolean {
        try {
            // Takes the first "lat,lon" pair that is not a 0,0 placeholder, allowing one optional
            // whitespace after the comma, e.g. "geo:55.75,37.61" gives lat 55.75, lon 37.61.
            val pattern = Pattern.compile("""([+-]?\d+(?:\.\d+)?),\s?([+-]?\d+(?:\.\d+)?)""")
            val matcher = pattern.matcher(link)
            var found = matcher.find()
            // For "geo:0,0?q=55.75,37.61" the first match "0,0" is skipped, so the next one gives
            // 55.75 and 37.61.
            while (found && matcher.group(1)?.toDouble() == 0.0 && matcher.group(2)?.toDouble() == 0.0) found = matcher.find()
            if (found) {
                val lat = matcher.group(1)?.toDouble() ?: 0.0
                val lon = matcher.group(2)?.toDouble() ?: 0.0

                val order = orderRepository.orderFlow.value
                // Only points without meta or of the plain "point" type count
                val lastPos = order.routePoints(currency()).indexOfLast {
                    it.meta == null || it.meta?.type == "point"
                }
                // A single zero coordinate also rejects the link, while the loop above skips only
                // pairs where both values are zero.
                if (lat == 0.0 || lon == 0.0 || lastPos < 0) return false

                // The point at the link's coordinates.
                val loc = Location("geo").apply { latitude = lat; longitude = lon }
                val tariffIds = order.tariffs?.map { it.id }?.toIntArray()
                // Both search hints are null when the order has no tariffs, or when the first
                // tariff's route meta has no point at lastPos.
                val purpose = order.tariffs?.firstOrNull()?.routeMeta?.points?.getOrNull(lastPos)?.name

                // Only the first address returned is set at lastPos; a null or empty result leaves
                // the order unchanged and returns false.
                return addressesInteractor.getMapAddresses(lastPos, loc, null, null, tariffIds = tariffIds, poiCategory = purpose, orderGuid = null).points?.firstOrNull()?.let { routePoint ->
                    orderInteractor.setPoint(lastPos, routePoint)
                    true
                } ?: false
            }

            return false
        }
        catch (t: Throwable) {
            // Any throwable from parsing or from the address lookup ends in false instead of
            // propagating.
            return false
        }
    }

    private suspend fun createOrderFromIntent(intent: Intent): Boolean {
        orderInteractor.processIntent(intent)
        authInteractor.saveToken("order", null)
        return true
    }

    override suspend fun handleReferrer(ctx: Context?, link: OrderDeeplink?): Boolean {
        try {
            // Предотвращаем повторную обработку сылки
            if (BooleanUtils.isTrue(link?.isDone)) return false

            // The reset value is stored before the link is checked, so it is saved even when false
            // is returned below.
            val data = link?.reset()
            orderDeeplinkRepository.setDeeplink(data)

            val uri = link?.uri
            val intent = link?.intent

            val text = uri?.toString()
            if (text.isNullOrEmpty() || uri == null) return false

            // The scheme is tested before the hosts, so a geo URI never reaches the host branches.
            if (uri.scheme == "geo") {
                return createOrderFromGeo(text)
            }
            else if (uri.host == "order.rides.example") {
                return createOrderFromDeepLink(ctx, uri, DeepLinkSource.TAXIMAXIM)
            }
            else if (uri.host == "gmm1") {
                return createOrderFromDeepLink(ctx, uri, DeepLinkSource.GOOGLE)
            }
            else if (uri.host == "order") {
                // A null intent or a blank action takes the URI path; a non-blank action passes
                // the whole intent on instead.
                if (intent?.action.isNullOrBlank()) {
                    return createOrderFromDeepLink(ctx, uri)
                }
                else {
                    if (intent != null) return createOrderFromIntent(intent)
                }
            }
            return false
        }
        catch (ex: Throwable) {
            return false
        }
    }

    /**
     * Falls back to an empty string when the cache has no CURRENCY entry or holds a value that is
     * not a String.
     */
    private fun currency() : String = memoryCache["CURRENCY"] as? String ?: ""
}
