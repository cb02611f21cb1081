/*
 * Declares payment operations. These cover a list of payment methods that can be looked up by id
 * or type or taken as the current selection, and listeners that receive a possibly null method
 * list. They also cover suspending calls for bank cards, binding info, top-ups, card unbinding,
 * account movements and replenishment info. Lookups that return a method directly are plain
 * functions. Refreshing the list and every account or card operation suspend.
 */
package app.interactor

import com.priravik.priravik.struct.AccountMovement
import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.ReplenishmentInfo
import com.priravik.priravik.struct.SuccessMessageResponse
import app.model.EmptyResponse

interface PaymentRepository {

    /**
     * Список доступных методов оплаты.
     */
    fun getCachedPaymentMethods(): List<PaymentMethod>

    /**
     * Проверить доступность определённого метода оплаты
     */
    fun isUnavailable(paymentMethod: PaymentMethod?): Boolean

    fun hasPaymentMethods(): Boolean

    /**
     * Обновляет список методов оплаты
     */
    suspend fun refreshPaymentMethods()

    fun registerListener(listener: PaymentMethodsListener?)

    fun unregisterListener(listener: PaymentMethodsListener?)

    suspend fun getPaymentMethods(tripId: Long? = null, tariffIds: List<Int>? = null): List<PaymentMethod>

    suspend fun getBindingInfo(accountId: Int, bindingId: Long): EmptyResponse?

    fun getPaymentMethodById(id: Int? = null, type: String? = null): PaymentMethod?

    suspend fun getBankCards(accountId: Int): List<BankCard>

    fun getPaymentMethodByType(type: String?): PaymentMethod?

    fun getSelectedPaymentMethod(): PaymentMethod?

    suspend fun topUpAccount(sum: String, guid: String): EmptyResponse?

    suspend fun unbindCard(accountId: Int, bindingId: Long?): SuccessMessageResponse

    /**
     * Takes the same account id as getBankCards, getBindingInfo and unbindCard.
     */
    suspend fun getAccountMovements(accountId: Int): List<AccountMovement>

    suspend fun getReplenishmentInfo(): ReplenishmentInfo?
}
