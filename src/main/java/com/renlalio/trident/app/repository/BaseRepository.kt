/*
 * Gives repositories a shared event bus, the Default dispatcher and error reporting, which prints
 * the stack trace and sends the wrapped exception's string to analytics.
 */
package com.renlalio.trident.app.repository

import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import kotlinx.coroutines.Dispatchers

abstract class BaseRepository {
    private val bus: EventBus = EventBus.getInstance()

    val dispatcher get() = Dispatchers.Default
    val eventBus get() = bus

    fun reportError(exception: Exception) {
        exception.printStackTrace()
        ServiceDirectory.INSTANCE.analyticsManager.event(
            ThrowableWrapper(exception).toString()
        )
    }

    /**
     * With no type, the tag is unregistered through the one-argument call; otherwise only that
     * type is passed.
     */
    fun unsubscribeFromEventBus(tag: String?, type: Class<*>? = null) {
        if (type == null)
            bus.eventBus.unRegister(tag)
        else
            bus.eventBus.unRegister(tag, type)
    }
}
