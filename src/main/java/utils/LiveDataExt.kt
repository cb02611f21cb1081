package utils

import androidx.lifecycle.MutableLiveData

/** Sets the value at once on the main thread, posts it from any other. */
fun <T> MutableLiveData<T>.postOrSetValue(value: T) {
    if (ThreadUtils.isMainThread()) setValue(value) else postValue(value)
}
