/*
 * Routes entry into the agreements navigation graph to one agreement screen. When attached, the
 * fragment reads a destination string from its navigation arguments and tells the graph-scoped
 * AgreementsViewModel which screen is starting. It then navigates there at once and pops itself
 * off the back stack. The companion's string constants are the values that argument is expected to
 * carry.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class AgreementsEntryPointFragment : Fragment() {

    private val args: AgreementsEntryPointFragmentArgs by navArgs()
    /**
     * navGraphViewModels scopes this view model to agreements_graph, so fragments in that graph
     * that use the same scope share one instance and its state.
     */
    private val agreementsViewModel: AgreementsViewModel by navGraphViewModels(R.id.agreements_graph)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val startDest = args.agreementsGraphDestination
        // Any value not matched here, including TERMS_OF_USE_ACCEPTANCE_FRAGMENT or an unknown
        // string, falls to the else branch and starts at terms of use.
        val destId = when (startDest) {
            PRIVACY_NOTICE_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigateToPrivacyNotice()
                R.id.action_AgreementsEntryPointFragment_to_PrivacyNoticeAcceptanceFragment
            }

            RESEARCH_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigateToResearchNotice()
                R.id.action_AgreementsEntryPointFragment_to_ResearchAcceptanceFragment
            }

            HIPAA_NOTICE_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigateToHipaa()
                R.id.action_AgreementsEntryPointFragment_to_HIPAANoticeAcceptanceFragment
            }

            CREATE_AN_ACCOUNT_FRAGMENT -> {
                agreementsViewModel.navigateToCreateAccount()
                R.id.action_AgreementsEntryPointFragment_to_CreateAnAccountFragment
            }

            PHONE_WARNINGS_NOTICE_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigateToPhoneWarnings()
                R.id.action_AgreementsEntryPointFragment_to_PhoneWarningsNoticeAcceptanceFragment
            }

            else -> {
                agreementsViewModel.navigateToTermsOfUse()
                R.id.action_AgreementsEntryPointFragment_to_TermsOfUseAcceptanceFragment
            }
        }

        // popUpTo with inclusive set to true removes this entry fragment too, so Back from the
        // chosen screen does not land here again and re-run the routing.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.agreementsEntryPointFragment, true)
            .build()
        // Runs in onAttach, before this fragment creates any view, so the entry fragment is never
        // shown.
        findNavController().navigateByAction(destId, null, navOptions)
    }

    companion object {
        /**
         * Holds the same name as the generated args property agreementsGraphDestination read
         * above.
         */
        const val ARG_AGREEMENTS_GRAPH_DESTINATION = "agreementsGraphDestination"

        const val TERMS_OF_USE_ACCEPTANCE_FRAGMENT = "termsOfUseAcceptanceFragment"
        const val PRIVACY_NOTICE_ACCEPTANCE_FRAGMENT = "privacyNoticeAcceptanceFragment"
        const val RESEARCH_ACCEPTANCE_FRAGMENT = "researchAcceptanceFragment"
        const val HIPAA_NOTICE_ACCEPTANCE_FRAGMENT = "hipaaAcceptanceFragment"
        const val CREATE_AN_ACCOUNT_FRAGMENT = "createAnAccountFragment"
        const val PHONE_WARNINGS_NOTICE_ACCEPTANCE_FRAGMENT = "phoneWarningsNoticeAcceptanceFragment"
    }
}
