/*
 * Builds the NavDirections for the three navigations that leave the login screen. Two of them are
 * bare action IDs with no arguments. The agreements-graph action carries one string, which a
 * private data class packs into a Bundle.
 */
package com.renlalio.trident.app.ui.libreview.view.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class LoginFragmentDirections {
    companion object {
        fun actionToAgreementsGraph(agreementsGraphDestination: String): NavDirections =
            ActionLoginFragmentToAgreementsGraph(agreementsGraphDestination)

        fun actionToConfirmCountry(): NavDirections = ActionOnlyNavDirections(R.id.action_LoginFragment_to_ConfirmCountryFragment)

        fun actionToCreateNewAccount(): NavDirections = ActionOnlyNavDirections(R.id.action_LoginFragment_to_CreateNewAccountFragment)
    }

    /**
     * As a data class it compares equal to another instance holding the same destination string.
     */
    private data class ActionLoginFragmentToAgreementsGraph(
        private val agreementsGraphDestination: String
    ) : NavDirections {
        override val actionId: Int get() = R.id.action_LoginFragment_To_AgreementsGraph

        /**
         * A fresh Bundle is built on every read, and the receiving destination must use the same
         * "agreementsGraphDestination" key.
         */
        override val arguments: Bundle get() = Bundle().apply {
            putString("agreementsGraphDestination", agreementsGraphDestination)
        }
    }
}
