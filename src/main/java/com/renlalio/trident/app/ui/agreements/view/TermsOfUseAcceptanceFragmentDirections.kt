/*
 * Gives the three actions that leave the terms of use acceptance screen, toward account creation,
 * privacy notice or research acceptance. Each one returns NavDirections with no arguments, and the
 * private constructor leaves only the companion functions usable.
 */
package com.renlalio.trident.app.ui.agreements.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class TermsOfUseAcceptanceFragmentDirections private constructor() {
    companion object {
        fun toCreateAnAccountFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_TermsOfUseAcceptanceFragment_To_CreateAnAccountFragment)

        fun toPrivacyNoticeAcceptanceFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_TermsOfUseAcceptanceFragment_To_PrivacyNoticeAcceptanceFragment)

        fun toResearchAcceptanceFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_TermsOfUseAcceptanceFragment_To_ResearchAcceptanceFragment)
    }
}
