/*
 * Supplies a navigation action with no arguments that moves from the country confirmation screen
 * to the compatible sensor screen.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class SensorNavigationActions {
    companion object {

        fun toCompatibleSensorAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_ConfirmCountryFragment_To_CompatibleSensorFragment)
        }
    }
}
