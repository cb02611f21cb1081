package googlepay

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.PaymentData

/**
 * Asks Google Pay for the payment data of an order in the given currency and country. Google Pay
 * is not available in this build, so the task fails and the caller's request code gets
 * `AutoResolveHelper.RESULT_ERROR`.
 */
object GooglePayHelper {

    fun createPaymentDataTask(context: Context, currencyCode: String?, countryCode: String?): Task<PaymentData> =
        Tasks.forException(IllegalStateException("Google Pay is not available"))

    fun loadPaymentData(context: Context, currencyCode: String?, countryCode: String?): Task<PaymentData> =
        createPaymentDataTask(context, currencyCode, countryCode)
}
