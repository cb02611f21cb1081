package com.priravik.priravik.struct

/** An option of the older order screen; value is what the user chose. */
class ServiceOption(
    val id: Int = 0,
    val title: String? = null,
    @JvmField var value: String? = null
) : JsonParcelable(), Cloneable {

    public override fun clone(): ServiceOption = ServiceOption(id, title, value)

    companion object {
        @JvmField val CREATOR = Creator(ServiceOption::class.java)
    }
}
