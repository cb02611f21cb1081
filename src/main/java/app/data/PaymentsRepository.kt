package app.data

import com.priravik.priravik.struct.PaymentMethod

/** The payment methods last loaded from the server: in memory and in the local store. */
interface PaymentsRepository {
    suspend fun savePaymentMethods(list: List<PaymentMethod>?)
    suspend fun clearPaymentMethods()
}
