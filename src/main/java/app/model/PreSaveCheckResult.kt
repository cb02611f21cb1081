package app.model

import android.content.Context
import com.priravik.priravik.struct.Country

/** Whether an edited trip can be saved, and if not what the user must fix first. */
sealed class PreSaveCheckResult {
    /** A required route point is empty; hint says which. */
    class PointHint(val hint: (Context?) -> String?) : PreSaveCheckResult()

    /** A required option is not chosen. */
    class RequiredOptions(val hint: (Context?) -> String?) : PreSaveCheckResult()

    /** A chosen option is not available any more. */
    class NonRequiredOptions(val hint: (Context?) -> String?) : PreSaveCheckResult()

    /** The payment changed to one (e.g. Google Pay) that needs the country's details. */
    class PaymentCountry(val paymentType: String, val country: Country?) : PreSaveCheckResult()

    object Valid : PreSaveCheckResult()
}
