package app.interactor

import com.priravik.priravik.struct.PaymentMethod

/**
 * The list may be null, so handle null as well as empty.
 */
interface PaymentMethodsListener {

    /**
     * Вызывается со списком методов оплаты.
     *
     * @param paymentMethods список методов оплаты
     */
    fun onPaymentMethods(paymentMethods: List<PaymentMethod>?)

}
