package app.model

import android.content.Context
import com.priravik.base.R
import com.priravik.priravik.struct.PaymentMethod

/** The payment button's picture: cash, or a card for every other method. */
fun PaymentMethod?.getPaymentIconId(): Int = if (this?.isCash() == true) R.drawable.ic_cash else R.drawable.ic_card

fun PaymentMethod.getPaymentTitle(context: Context): String? = title(context)
