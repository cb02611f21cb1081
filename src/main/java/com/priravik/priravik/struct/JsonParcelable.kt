package com.priravik.priravik.struct

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * Parcelable through Gson: a model travels in an Intent or Bundle as its JSON text, the same form
 * the server sends. Subclasses add `@JvmField val CREATOR = Creator(X::class.java)`.
 */
abstract class JsonParcelable : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(gson.toJson(this))
    }

    class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = gson.fromJson(source.readString(), type)

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
    }

    companion object {
        private val gson = Gson()

        /** A deep copy, through JSON. */
        @JvmStatic
        fun <T : Any> copy(value: T): T = gson.fromJson(gson.toJson(value), value.javaClass)
    }
}
