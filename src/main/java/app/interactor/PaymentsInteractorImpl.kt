/*
 * Serves payment methods, bank cards, account movements, bindings and top-ups through the server
 * API. It also resolves a chosen payment method locally. Fetching methods saves a non-null result
 * through the payments repository and then notifies the registered listeners. Lookups by id, type,
 * default or saved selection read only the "PaymentMethods" entry of the memory cache, never the
 * API. The saved selection comes from shared preferences.
 */
package app.interactor

import android.content.Context
import cache.MemoryCache
import app.data.AuthDataRepository
import app.data.PaymentsRepository
import app.extensions.BooleanUtils
import app.model.EmptyResponse
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.AccountMovement
import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.ReplenishmentInfo
import com.priravik.priravik.struct.SuccessMessageResponse
import java.util.concurrent.CopyOnWriteArrayList

class PaymentsInteractorImpl(
    private val context: Context,
    private val serverApi: PriravikApi,
    private val memoryCache: MemoryCache,
    private val authDataRepository: AuthDataRepository,
    private val paymentsRepository: PaymentsRepository
) : CacheHolder(), PaymentRepository {

    /**
     * The copy-on-write list lets iteration proceed while the list changes. The synchronized
     * blocks also serialize registration against notification.
     */
    private val listeners = CopyOnWriteArrayList<PaymentMethodsListener?>()

    override fun hasPaymentMethods(): Boolean {
        // A missing hello response, flags object or flag counts as false.
        return BooleanUtils.isTrue(authDataRepository.getHelloResponse()?.getFlags()?.getPaymentEnabled())
    }

    override suspend fun getPaymentMethods(tripId: Long?, tariffIds: List<Int>?): List<PaymentMethod> {
        val paymentMethods = serverApi.getPaymentMethods(tripId, tariffIds ?: ArrayList())

        // Only a non-null result is saved, but listeners are notified either way with the same
        // value.
        if (paymentMethods != null) {
            paymentsRepository.savePaymentMethods(paymentMethods)
        }

        notifyListeners { listener -> listener?.onPaymentMethods(paymentMethods) }

        return paymentMethods
    }

    override fun getCachedPaymentMethods(): List<PaymentMethod> {
        // A missing entry, or one that is not a List, yields an empty list. Element types are not
        // checked by the cast.
        return memoryCache.get("PaymentMethods") as? List<PaymentMethod> ?: ArrayList()
    }

    /**
     * Resolution order: match the given id in the cache; if the id is null or unmatched, use the
     * method saved in preferences; otherwise use id 0 of type "Cash". Example: id 5 is absent,
     * saved id 3 is absent too, so the cash entry is returned if cached.
     */
    override fun getPaymentMethodById(id: Int?, type: String?): PaymentMethod? {
        return id?.let {
            findPaymentMethod(id, type)
        } ?: getSavedPaymentMethod() ?: findPaymentMethod(0, "Cash")
    }

    override fun getPaymentMethodByType(type: String?): PaymentMethod? {
        return getCachedPaymentMethods().firstOrNull { it.type.equals(type, ignoreCase = true) }
    }

    override fun getSelectedPaymentMethod(): PaymentMethod? {
        // Returns the first cached method that is enabled and whose isDefault is exactly true.
        return getCachedPaymentMethods().firstOrNull { it.isEnabled && it.isDefault == true }
    }

    override suspend fun getBankCards(accountId: Int): List<BankCard> {
        return serverApi.getBankCards(accountId)
    }

    override suspend fun getAccountMovements(accountId: Int): List<AccountMovement> {
        return serverApi.getAccountMovements(accountId)
    }

    override suspend fun getBindingInfo(accountId: Int, bindingId: Long): EmptyResponse? {
        return serverApi.getCardBinding(accountId, bindingId)
    }

    override suspend fun unbindCard(accountId: Int, bindingId: Long?): SuccessMessageResponse {
        return serverApi.unbindCard(accountId, bindingId)
    }

    override suspend fun getReplenishmentInfo(): ReplenishmentInfo? {
        return serverApi.getReplenishmentInfo()
    }

    override suspend fun topUpAccount(sum: String, guid: String): EmptyResponse? {
        return serverApi.getPaymentImages(sum, guid)
    }

    override suspend fun refreshPaymentMethods() {
        // Refetches methods, so saving and listener notification happen again; the returned list
        // is dropped.
        getPaymentMethods()
    }

    override fun registerListener(listener: PaymentMethodsListener?) {
        // Null is ignored, and the contains check runs under the same lock as add. As a result a
        // listener is stored once and gets one callback per fetch.
        synchronized(listeners) {
            listener?.let {
                if (!hasListener(listener)) listeners.add(listener)
            }
        }
    }

    override fun unregisterListener(listener: PaymentMethodsListener?) {
        synchronized(listeners) {
            listener?.let {
                listeners.remove(listener)
            }
        }
    }

    /**
     * Returns true only for a method with a nonzero id that is not "Cash" and not blocked, and
     * that is disabled or has a negative balance. Example: an enabled card at -10.0 gives true; a
     * null balance is read as 0.0, giving false.
     */
    override fun isUnavailable(paymentMethod: PaymentMethod?): Boolean {
        val paymentMethod = paymentMethod ?: return false

        // Id 0 is also the id used by the cash fallback, so that entry is never reported
        // unavailable.
        if (paymentMethod.id == null || paymentMethod.id == 0) return false

        if (paymentMethod.type == "Cash") return false

        if (BooleanUtils.isTrue(paymentMethod.isBlocked)) return false

        return (BooleanUtils.isTrue(paymentMethod.isEnabled) && (paymentMethod.balance
            ?: 0.0) < 0.0) || !BooleanUtils.isTrue(paymentMethod.isEnabled)

    }

    private fun findPaymentMethod(id: Int, type: String?): PaymentMethod? {
        // Prefers a method matching both the id and the type, compared case-insensitively; a null
        // or empty type accepts any type. If no type matches, it falls back to the first method
        // with that id alone.
        return getCachedPaymentMethods().firstOrNull { it.id == id && (type.isNullOrEmpty() || it.type.equals(type, ignoreCase = true)) }
                ?: getCachedPaymentMethods().firstOrNull { it.id == id }
    }

    private fun getSavedPaymentMethod(): PaymentMethod? {
        // Integer.MAX_VALUE marks "nothing saved", so a stored id equal to it is treated as
        // absent.
        val id = context.getSharedPreferences("priravik", Context.MODE_PRIVATE).getInt("method", Integer.MAX_VALUE)
        val type = context.getSharedPreferences("priravik", Context.MODE_PRIVATE).getString("method_type", null)
        if (id != Integer.MAX_VALUE) {
            return findPaymentMethod(id, type)
        }
        return null
    }

    fun hasListener(listener: PaymentMethodsListener?): Boolean {
        return listeners.contains(listener)
    }

    /**
     * Callbacks run on the calling thread while the lock is held. Register or unregister calls
     * from other threads wait until notification finishes.
     */
    private fun notifyListeners(action: (PaymentMethodsListener?) -> Unit) {
        synchronized(listeners) {
            listeners.forEach {
                action(it)
            }
        }
    }
}
