/*
 * Exposes the one action from the create-an-account screen to the privacy notice acceptance screen
 * as NavDirections that carry no arguments.
 */
package com.renlalio.trident.app.ui.agreements.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class CreateAnAccountFragmentDirections private constructor() {
    companion object {
        fun toPrivacyNoticeAcceptanceFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_CreateAnAccountFragment_To_PrivacyNoticeAcceptanceFragment)
    }
}
