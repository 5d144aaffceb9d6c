package com.renlalio.trident.app

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

/**
 * Global directions of the root graph.
 */
class NavGraphDirections {
    companion object {
        /**
         * Opens the agreements graph at the named destination, e.g. "createAnAccountFragment".
         */
        fun toDeepLink(agreementsGraphDestination: String): NavDirections =
            ToDeepLink(agreementsGraphDestination)
    }

    private data class ToDeepLink(val agreementsGraphDestination: String) : NavDirections {
        override val actionId: Int
            get() = R.id.action_Global_To_AgreementsGraph

        override val arguments: Bundle
            get() = Bundle().apply { putString("agreementsGraphDestination", agreementsGraphDestination) }
    }
}
