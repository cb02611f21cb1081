/*
 * Models an order screen's state as a sealed set: three singleton states, a navigation toggle, and
 * Booked. Booked's delay and status text both depend on isStatusReady, which checks the trip only
 * when it is a Status.
 */
package app.model

import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableString
import com.priravik.base.R
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.status.Status

sealed class OrderState {
    object Empty : OrderState()
    object Failure : OrderState()
    object Loading : OrderState()

    class Navigation(
        private val showNavigation: Boolean = true
    ) : OrderState() {
        fun getShowNavigation() = showNavigation
    }

    class Booked(
        private val order: Order? = null,
        private val trip: Trip? = null
    ) : OrderState() {

        fun getOrder() = order

        /**
         * Returns 0 when w() gives null or -1, or when z() is non-negative and Q(z()) is true.
         * Otherwise it returns 4000 if the status is ready, else 1500; for example, z() = -1 and
         * w() = 10 give 1500 or 4000.
         */
        fun getDelayMillis(): Long {
            val choice = order?.z() ?: -1
            val time = order?.w() ?: -1L
            val includeChoice = choice < 0 || order?.Q(choice) != true
            return if (time == -1L || !includeChoice) {
                0
            } else {
                if (isStatusReady()) 4000 else 1500
            }
        }

        fun isStatusReady(): Boolean {
            return (trip as? Status)?.W0() == true || !(trip as? Status)?.e0().isNullOrBlank()
        }

        /**
         * A ready status gives the Status's own text, with a plate bitmap when a loader is passed;
         * otherwise it gives the fixed order_accepted string.
         */
        fun buildStatusText(
            context: Context,
            loadPlateImage: ((String?) -> Bitmap?)?
        ): SpannableString? {
            return if (isStatusReady()) {
                val status = trip as? Status ?: return null
                status.getStatus(
                    context,
                    loadPlateImage?.invoke(status.plate()?.c())
                )
            } else {
                SpannableString(context.getString(R.string.order_accepted))
            }
        }
    }
}
