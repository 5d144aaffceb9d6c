/*
 * Builds the login screen's navigation by passing to
 * CompatibilityStatusDirections.buildDirections, by default showing the status with
 * "LoginFragment" as its source.
 */
package com.renlalio.trident.app.ui.startup.view

import androidx.navigation.NavDirections
import com.renlalio.trident.app.CompatibilityStatusDirections

class LoginFragmentDirections {
    companion object {
        fun buildDirections(
            showStatus: Boolean = true,
            compatibilityStatusSource: String = "LoginFragment",
        ): NavDirections = CompatibilityStatusDirections.buildDirections(showStatus, compatibilityStatusSource)
    }
}
