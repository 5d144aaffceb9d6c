package com.renlalio.trident.app

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

/**
 * Directions to the OS compatibility screen, telling it whether to show the stored status and
 * which screen sent the user there.
 */
class CompatibilityStatusDirections {
    companion object {
        fun buildDirections(showStatus: Boolean, compatibilityStatusSource: String): NavDirections =
            ToCompatibilityStatus(showStatus, compatibilityStatusSource)
    }

    private data class ToCompatibilityStatus(
        val showStatus: Boolean,
        val compatibilityStatusSource: String,
    ) : NavDirections {
        override val actionId: Int
            get() = R.id.action_global_osCompatibilityFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                putBoolean("showStatus", showStatus)
                putString("compatibilityStatusSource", compatibilityStatusSource)
            }
    }
}
