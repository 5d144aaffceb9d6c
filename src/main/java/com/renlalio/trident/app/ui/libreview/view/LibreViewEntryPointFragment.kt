/*
 * Maps a string argument to one of four navigation actions and navigates there, popping its own
 * destination inclusively so Back never lands on this view-less fragment.
 */
package com.renlalio.trident.app.ui.libreview.view

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

// Entry point of the LibreView flow: on attach it forwards to the destination named in its
// arguments and removes itself from the back stack.
class LibreViewEntryPointFragment : Fragment() {
    companion object {
        /**
         * Must equal the key fromBundle reads in LibreViewEntryPointFragmentArgs.
         */
        const val ARG_ACCOUNT_GRAPH_DESTINATION = "accountGraphDestination"
        const val LOGIN_FRAGMENT = "LOGIN_FRAGMENT"
        const val CREATE_NEW_ACCOUNT_FRAGMENT = "CREATE_NEW_ACCOUNT_FRAGMENT"
        const val CONFIRM_COUNTRY_FRAGMENT = "CONFIRM_COUNTRY_FRAGMENT"
        const val OS_COMPATIBILITY_FRAGMENT = "osCompatibilityFragment"
    }

    /**
     * navArgs reads the fragment's arguments lazily on first access, which here is in onAttach,
     * after the arguments have been set.
     */
    private val args: LibreViewEntryPointFragmentArgs by navArgs<LibreViewEntryPointFragmentArgs>()
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any unmatched value takes the else branch to login; this includes the args class default
        // "LoginFragment", which differs from LOGIN_FRAGMENT.
        val entryPointFragment: Int =
            when (args.accountGraphDestination) {
                LOGIN_FRAGMENT -> R.id.action_LibreViewEntryPointFragment_to_LoginFragment
                CREATE_NEW_ACCOUNT_FRAGMENT -> R.id.action_LibreViewEntryPointFragment_to_CreateNewAccountFragment
                OS_COMPATIBILITY_FRAGMENT -> R.id.action_LibreViewEntryPointFragment_to_OSCompatibilityFragment
                CONFIRM_COUNTRY_FRAGMENT -> R.id.action_LibreViewEntryPointFragment_to_ConfirmCountryFragment
                else -> R.id.action_LibreViewEntryPointFragment_to_LoginFragment
            }

        // Inclusive pop-up removes this entry point before the target is pushed, so the back stack
        // holds only the destination.
        val navOptions = NavOptions.Builder().setPopUpTo(R.id.libreViewEntryPointFragment, true).build()
        // Navigation runs from onAttach, so this fragment never creates a view.
        findNavController().navigateByAction(entryPointFragment, null, navOptions)
    }
}
