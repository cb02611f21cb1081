package utils

import androidx.lifecycle.MutableLiveData

/** Sets the value at once on the main thread, else posts it to the main thread. */
fun <T> MutableLiveData<T>.postMain(value: T) {
    if (ThreadUtils.isMainThread()) this.value = value else postValue(value)
}

/** postMain for an event without a value. */
fun MutableLiveData<Unit>.postMain() = postMain(Unit)
