package com.priravik.lib

/** Small checks shared by the UI helpers. */
object Lib {

    @JvmStatic
    fun isNullOrEmpty(array: Array<*>?): Boolean = array == null || array.isEmpty()
}
