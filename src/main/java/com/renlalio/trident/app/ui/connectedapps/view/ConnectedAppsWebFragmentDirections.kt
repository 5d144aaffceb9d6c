/*
 * Builds an argument-free navigation action from the connected-apps web screen to the parent
 * password screen; the class is never instantiated, only its companion is used.
 */
package com.renlalio.trident.app.ui.connectedapps.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class ConnectedAppsWebFragmentDirections private constructor() {
    companion object {
        fun actionToParentPassword(): NavDirections =
            ActionOnlyNavDirections(R.id.action_ConnectedAppsWebFragment_to_ParentPasswordFragment)
    }
}
