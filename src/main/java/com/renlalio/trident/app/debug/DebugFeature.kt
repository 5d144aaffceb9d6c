/*
 * Debug tools entry point; the shared instance is built lazily on first use and is always
 * DisabledDebugFeature.
 */
package com.renlalio.trident.app.debug

import androidx.fragment.app.Fragment

interface DebugFeature {

    fun getDrawerFragment(): Fragment

    fun getDebugSettings() : DebugSettings

    companion object {
        val instance: DebugFeature by lazy {
            DisabledDebugFeature()
        }
    }
}
