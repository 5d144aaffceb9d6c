/*
 * Turns LiveData into a one-shot event stream, where each value passed to setValue reaches each
 * observer at most once. Every observer is wrapped in a PendingObserver held in wrappers, while
 * observers keeps the originals to block duplicates. setValue flags every wrapper pending and then
 * dispatches. A wrapper forwards only while flagged and clears the flag, so a value replayed on
 * lifecycle restart is dropped.
 */
package com.renlalio.trident.app.ui.common

import android.util.ArraySet
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class LiveEvent<T> : MediatorLiveData<T>() {

    private val wrappers = ArraySet<PendingObserver<in T>>()
    private val observers = ArraySet<Observer<in T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Registering the same observer again, even under another owner, is ignored.
        if (observers.contains(observer)) return

        observers.add(observer)

        PendingObserver(observer).apply {
            wrappers.add(this)

            super.observe(owner, this)
        }
    }

    override fun observeForever(observer: Observer<in T>) {
        if (observers.contains(observer)) return

        observers.add(observer)

        PendingObserver(observer).apply {
            wrappers.add(this)

            super.observeForever(this)
        }
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        // Accepts either a wrapper, as LiveData passes when an owner is destroyed, or the caller's
        // original observer, which is found by scanning wrappers.
        if (observer is PendingObserver<in T> && wrappers.remove(observer)) {
            observers.remove(observer.getObserver())

            super.removeObserver(observer)

            return
        }

        val i = wrappers.iterator()

        while (i.hasNext()) {
            val wrapper = i.next()

            if (wrapper.getObserver() == observer) {
                i.remove()

                observers.remove(observer)

                super.removeObserver(wrapper)

                break
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        for (wrapper in wrappers) {
            wrapper.markPending()
        }

        super.setValue(value)
    }

    private class PendingObserver<T>(private val observer: Observer<in T>) : Observer<T> {

        /**
         * Starts false, so an observer added late does not receive the value already held.
         */
        private var pending = false

        fun getObserver(): Observer<in T> {
            return observer
        }

        fun markPending() {
            pending = true
        }

        override fun onChanged(t: T) {
            if (pending) {
                pending = false

                observer.onChanged(t)
            }
        }
    }
}
