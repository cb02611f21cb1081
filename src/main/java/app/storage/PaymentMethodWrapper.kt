/*
 * Keeps a PaymentMethod in Room as a row keyed by its id, with its type and the whole method as
 * Gson JSON. toWrappers converts a list through toWrapper using one shared Gson instance.
 */
package app.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.priravik.priravik.struct.PaymentMethod

@Entity(tableName = "paymentMethodWrappers")
data class PaymentMethodWrapper(

    @PrimaryKey
    @ColumnInfo("id") var id: Int = 0,
    @ColumnInfo("type") var type: String = "",
    @ColumnInfo("paymentMethodJson") val paymentMethodJson: String? = null,
) {
    companion object {

        /**
         * Returns null, not a default row, when the method or its id is null or when serializing
         * throws, so no row is ever built with a made-up id.
         */
        fun toWrapper(paymentMethod: PaymentMethod?, gson: Gson? = null): PaymentMethodWrapper? {
            return runCatching {
                paymentMethod?.let {
                    it.id?.let { id ->
                        PaymentMethodWrapper(
                            id = id,
                            type = it.type,
                            paymentMethodJson = (gson ?: Gson()).toJson(it)
                        )
                    }
                }
            }.getOrNull()
        }

        /**
         * Methods that toWrapper rejects are left out, so the list can be shorter than the input;
         * a null list or an exception gives an empty list.
         */
        fun toWrappers(paymentMethods: List<PaymentMethod>?): MutableList<PaymentMethodWrapper> {
            return runCatching {
                val gson = Gson()
                mutableListOf<PaymentMethodWrapper>().apply {
                    paymentMethods?.forEach {
                        toWrapper(it, gson)?.also { wrapper ->
                            add(wrapper)
                        }
                    }
                }
            }.getOrElse {
                mutableListOf()
            }
        }
    }
}
