/*
 * Base bus event: toString returns the short class name, while debugDescription defaults to the
 * fully qualified name.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.frameworks.eventbus.Event

open class ACEvent: Event() {

	open var debugDescription:String = this.javaClass.name

	override fun toString(): String {
		return this.javaClass.simpleName
	}

	companion object {
		const val EVENT_ID = "ACEVENT"
	}
}
