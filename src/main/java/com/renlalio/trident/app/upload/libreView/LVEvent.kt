/*
 * Base for upload event bus events; toString gives the subclass's simple name.
 */
package com.renlalio.trident.app.upload.libreView

import com.renlalio.trident.app.frameworks.eventbus.Event

open class LVEvent : Event() {
    override fun toString(): String {
        return this.javaClass.simpleName
    }
}
