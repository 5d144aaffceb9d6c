/*
 * Declares the analytics contract: named events with an optional Bundle payload, and named string
 * properties.
 */
package com.renlalio.trident.app.services.analytics

import android.os.Bundle

interface Analytics {
    fun event(keyName: String, data: Bundle?)
    fun logEvent(name: String, data: Bundle? = null)
    fun property(name: String, property: String?)
    fun event(keyName: String)
}
