/*
 * Writes payment methods through the city item DAO and returns true on success, or false for a
 * null list or any thrown error.
 */
package app.data

import com.priravik.priravik.data.NewLocalDataSourceImpl
import app.storage.PaymentMethodWrapper
import com.priravik.priravik.struct.PaymentMethod

internal class SavePaymentMethodsCoroutine(
    private val paymentMethods: List<PaymentMethod>?,
    private val dataSource: NewLocalDataSourceImpl
) {
    suspend operator fun invoke(): Boolean {
        return try {
            // An empty list still reaches the DAO and returns true.
            if (paymentMethods == null) return false
            dataSource.db.cityItemDao()
                .insertPaymentMethods(PaymentMethodWrapper.toWrappers(paymentMethods))
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }
}
