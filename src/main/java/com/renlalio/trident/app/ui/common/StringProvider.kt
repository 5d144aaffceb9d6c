/*
 * Resolves a string resource id to text without exposing a Context.
 */
package com.renlalio.trident.app.ui.common

import androidx.annotation.StringRes

interface StringProvider {
    fun getString(@StringRes stringRes: Int): String
}
