/*
 * Base type for the database event family. toString gives the fixed text "DBEvent" for any
 * subclass that does not override it.
 */
package com.renlalio.trident.app.events

import com.renlalio.trident.app.frameworks.eventbus.Event

open class DbEvent: Event() {

    private var debugDescription = "\n \t Name: ${this::class.java.simpleName} \n \t Type: ${this::class.java.simpleName}"

    override fun toString(): String {
        return "DBEvent"
    }
}
