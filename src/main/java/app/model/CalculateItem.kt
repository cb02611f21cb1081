/*
 * Pairs an optional id with an optional CalculateResponse; createItem() returns an instance with
 * both null.
 */
package app.model

import com.priravik.priravik.struct.CalculateResponse

data class CalculateItem(
    private val id: Long? = null,
    private val response: CalculateResponse? = null
) {
    companion object {
        fun createItem() = CalculateItem()
    }

    fun getId() = id
    fun getResponse() = response
}
