package tripmodel

import android.content.Context
import com.priravik.priravik.struct.PaymentMethod

/** The payment method's title; null when no method is chosen. */
fun PaymentMethod?.title(context: Context): String? = this?.title(context)
