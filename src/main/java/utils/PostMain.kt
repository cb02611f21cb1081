package utils

import androidx.lifecycle.MutableLiveData

/** The same as postOrSetValue, under the name the payment screens import. */
fun <T> MutableLiveData<T>.postMain(value: T) = postOrSetValue(value)

/** postMain for an event without a value. */
fun MutableLiveData<Unit>.postMain() = postMain(Unit)
