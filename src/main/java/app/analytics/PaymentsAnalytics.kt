package app.analytics

import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.struct.PaymentMethod

/**
 * Payment account screens: the account, its cards, history and premium panels, and the choice of
 * a payment method.
 */
interface PaymentsAnalytics {

    fun trackScreenOpened()

    fun onHistoryClick()

    fun trackAddCardClick()

    fun onPaymentInfoClick()

    fun onPremialClick()

    fun onAddCardClick(cards: List<BankCard>?)

    fun trackCardBindingSuccess()

    fun onCardUnbound()

    fun trackPaymentMethodChange(old: PaymentMethod?, new: PaymentMethod?)
}
