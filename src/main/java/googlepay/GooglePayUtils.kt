package googlepay

import com.google.android.gms.wallet.PaymentData
import org.json.JSONObject

object GooglePayUtils {

    /** The payment token of a Google Pay answer (paymentMethodData.tokenizationData.token); null when absent. */
    fun getToken(paymentData: PaymentData): String? = runCatching {
        JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData")
            .getJSONObject("tokenizationData").optString("token").takeIf { it.isNotEmpty() }
    }.getOrNull()
}
