package com.renlalio.trident.app.ui.common

/**
 * Wraps a value delivered through LiveData or a flow so that it is acted on once: the consuming
 * reads return it the first time and null afterwards, while the peeking reads always return it.
 */
open class ConsumableEvent<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun getContent(): T? = getContentIfNotHandled()

    fun consume(): T? = getContentIfNotHandled()

    fun peekContent(): T = content

    fun peek(): T = content
}
