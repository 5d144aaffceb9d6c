/*
 * Gives the three actions that leave the privacy notice acceptance screen, toward HIPAA, phone
 * warnings or research acceptance. Each one returns NavDirections with no arguments, and the
 * private constructor leaves only the companion functions usable.
 */
package com.renlalio.trident.app.ui.agreements.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class PrivacyNoticeAcceptanceFragmentDirections private constructor() {
    companion object {
        fun toHIPAAAcceptanceFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PrivacyNoticeAcceptanceFragment_To_HIPAAAcceptanceFragment)

        fun toPhoneWarningsAcceptanceFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PrivacyNoticeAcceptanceFragment_To_PhoneWarningsAcceptanceFragment)

        fun toResearchAcceptanceFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PrivacyNoticeAcceptanceFragment_To_ResearchAcceptanceFragment)
    }
}
