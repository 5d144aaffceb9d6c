package com.renlalio.trident.app.frameworks.eventbus

/**
 * Base of every event sent through EventBus. RxEventBus delivers an event to the subjects of its
 * class and of each superclass, so a receiver registered for Event hears them all.
 */
open class Event {
    override fun toString(): String = javaClass.simpleName
}
