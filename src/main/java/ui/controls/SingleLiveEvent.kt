/*
 * Wraps each registered observer in an ObserverWrapper kept in a set. setValue marks every wrapper
 * pending before dispatching, and a wrapper forwards a change only while pending, then clears the
 * flag. So LiveData re-sending its current value, as on lifecycle restart or a new observe,
 * reaches no one. removeObserver accepts either the wrapper or the original observer.
 */
package ui.controls

import androidx.collection.ArraySet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData, которая доставляет каждое установленное значение каждому наблюдателю только один раз.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val observers = ArraySet<ObserverWrapper<T>>()

    private class ObserverWrapper<T>(val observer: Observer<in T>) : Observer<T> {

        private var pending = false

        // Calls not preceded by setValue are dropped, including LiveData's redelivery of the
        // current value.
        override fun onChanged(t: T?) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }

        fun markPending() {
            pending = true
        }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each call makes a new wrapper, so observing the same observer twice registers it twice.
        val wrapper = ObserverWrapper(observer)

        observers.add(wrapper)
        super.observe(owner, wrapper)
    }

    override fun observeForever(observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer)

        observers.add(wrapper)
        super.observeForever(wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {

        // Removes the wrapper directly if given one. Otherwise the loop below searches by the
        // original observer and removes only the first match.
        if (observer is ObserverWrapper<*> && (observers as MutableSet<Any?>).remove(observer)) {
            super.removeObserver(observer)
            return
        }

        val iterator = observers.iterator()
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            if (wrapper.observer == observer) {

                iterator.remove()
                super.removeObserver(wrapper)
                break
            }
        }
    }

    override fun setValue(t: T?) {
        // Marking happens before dispatch so every current observer gets this value once.
        for (wrapper in observers) {
            wrapper.markPending()
        }
        super.setValue(t)
    }

}
