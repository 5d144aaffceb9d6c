/*
 * Event-bus event carrying a description, code, type and display flag, whose string form is only
 * the class name.
 */
package com.renlalio.trident.app.events2

import com.renlalio.trident.app.frameworks.eventbus.Event

class LoggedEvent(
    val eventDescription: String,
    val eventCode: Int,
    val eventType: Int,
    val display: Boolean
) : Event() {
    override fun toString(): String = javaClass.simpleName
}
