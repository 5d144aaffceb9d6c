/*
 * Runs an editor block on a fresh edit, then applies it asynchronously.
 */
package com.renlalio.trident.app.core.state

import android.content.SharedPreferences

internal fun SharedPreferences.apply(block: SharedPreferences.Editor.() -> Unit) {
    edit().apply {
        block()
        apply()
    }
}
