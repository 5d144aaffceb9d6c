/*
 * Supplies argument-free navigation directions out of the home screen, each wrapping one nav-graph
 * action id in an ActionOnlyNavDirections.
 */
package com.renlalio.trident.app.ui.home.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class HomeFragmentDirections {

    companion object {
        /**
         * Navigate to Add Reminder Screen.
         */
        fun toAddReminderFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_homeFragment_to_addReminderFragment)

        fun toNoteEntryFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_homeFragment_to_noteEntryFragment)

    }
}
