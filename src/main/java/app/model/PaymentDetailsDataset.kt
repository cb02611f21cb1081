/*
 * Carries a nullable payment method and two required flags, one for promo availability and one for
 * card binding, exposed through plain getters.
 */
package app.model

import com.priravik.priravik.struct.PaymentMethod

data class PaymentDetailsDataset(
    private val paymentMethod: PaymentMethod?,
    private val isEnabledPromo: Boolean,
    private val isAllowedCardBinding: Boolean
) {
    fun getPaymentMethod() = paymentMethod
    fun isEnabledPromo() = isEnabledPromo
    fun isAllowedCardBinding() = isAllowedCardBinding
}
