/*
 * Stub debug feature: every call returns the same lazily created drawer fragment, while asking for
 * debug settings throws IllegalAccessException.
 */
package com.renlalio.trident.app.debug

import androidx.fragment.app.Fragment

class DisabledDebugFeature() : DebugFeature {
    private val drawer : Fragment by lazy { DebugDrawerFragment() }

    override fun getDebugSettings(): DebugSettings {
        throw IllegalAccessException("Debug functionality is not available in this build")
    }

    override fun getDrawerFragment(): Fragment = drawer
}
