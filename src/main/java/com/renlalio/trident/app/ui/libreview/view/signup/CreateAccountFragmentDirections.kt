/*
 * Provides navigation actions from the create-account screen to the adult or minor registration
 * screen; each action carries only its destination id and no arguments.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.freestylelibre3.app.gb.R

class CreateAccountFragmentDirections {
    companion object {
        fun actionToAdultRegistrationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_CreateAccountFragment_to_AdultRegistrationFragment)

        fun actionToMinorRegistrationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_CreateAccountFragment_to_MinorRegistrationFragment)
    }
}
