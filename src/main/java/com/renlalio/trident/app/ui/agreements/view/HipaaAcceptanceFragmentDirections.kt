/*
 * Exposes the one action from the HIPAA acceptance screen to the phone warnings acceptance screen
 * as NavDirections that carry no arguments.
 */
package com.renlalio.trident.app.ui.agreements.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class HipaaAcceptanceFragmentDirections private constructor() {
    companion object {
        fun toPhoneWarningsAcceptanceFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_HipaaAcceptanceFragment_To_PhoneWarningsAcceptanceFragment)
    }
}
