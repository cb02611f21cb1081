/*
 * Adapts a Kotlin function to a Play Services success listener, passing each result straight to
 * it.
 */
package com.priravik.push.google

import com.google.android.gms.tasks.OnSuccessListener

class FunctionListener<T>(private val function: (T) -> Unit) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        function.invoke(result)
    }
}
