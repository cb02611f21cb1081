/*
 * Declares the contract a view implements: calculation state, a readable and writable phone,
 * visibility and enabled flags, and nullable options, indexes and texts.
 */
package app.model

import com.priravik.priravik.struct.Option

interface OrderView {
    val state: CalculateParams

    fun getPhone(): String?

    fun setPhone(phone: String?)

    fun isVisible(): Boolean

    fun isEnabled(): Boolean

    val options: List<Option>?

    val indexes: List<Int>?

    val title: String?

    val subtitle: String?
}
