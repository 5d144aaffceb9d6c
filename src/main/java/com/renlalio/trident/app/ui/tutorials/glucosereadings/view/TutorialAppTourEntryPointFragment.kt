/*
 * Routes the tutorial app tour to one of its screens as soon as this fragment is attached, so it
 * never shows a view of its own. The destination key arrives as a navigation argument and is
 * matched against the string constants below, which are the keys other screens pass. Each matched
 * key selects one navigation action. Keys that match nothing keep the welcome action. Only the
 * user manual key also gets an argument bundle.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class TutorialAppTourEntryPointFragment : Fragment() {

    /**
     * Destination keys are compared by exact string equality, so a caller's key must equal one of
     * these values character for character.
     */
    companion object {
        const val ARG_TUTORIAL_APP_TOUR_GRAPH_DESTINATION = "tutorialAppTourGraphDestination"
        const val VITAMIN_C_TUTORIAL_FRAGMENT = "VITAMIN_C_TUTORIAL_FRAGMENT"
        const val GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT = "GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT"
        const val DO_NOT_DISTURB_ENFORCED_FRAGMENT = "DO_NOT_DISTURB_ENFORCED_FRAGMENT"
        const val GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT = "GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT"
        const val ALARMS_TUTORIAL_FRAGMENT = "ALARMS_TUTORIAL_FRAGMENT"
        const val USER_MANUAL_TUTORIAL_FRAGMENT = "USER_MANUAL_TUTORIAL_FRAGMENT"
        const val TREND_ARROW_TUTORIAL_FRAGMENT = "TREND_ARROW_TUTORIAL_FRAGMENT"
        const val MY_GLUCOSE_TUTORIAL_FRAGMENT ="MY_GLUCOSE_TUTORIAL_FRAGMENT"
        const val PHONE_SETTINGS_TUTORIAL_FRAGMENT ="PHONE_SETTINGS_TUTORIAL_FRAGMENT"
        const val TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT ="TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT"
        const val TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT ="TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT"
        const val GLUCOSE_ALARMS_TUTORIAL_FRAGMENT ="GLUCOSE_ALARMS_TUTORIAL_FRAGMENT"
        const val HEADPHONES_AWARE_TUTORIAL_FRAGMENT ="HEADPHONES_AWARE_TUTORIAL_FRAGMENT"
        const val DO_NOT_DISTURB_FRAGMENT ="DO_NOT_DISTURB_FRAGMENT"
        const val WELCOME_TUTORIAL_FRAGMENT ="WELCOME_TUTORIAL_FRAGMENT"

    }


    /**
     * Read lazily from the fragment's arguments on first access, which here happens inside
     * onAttach.
     */
    private val args: TutorialAppTourEntryPointFragmentArgs by navArgs()

    /**
     * Navigation runs in onAttach rather than after a view exists, which keeps the routing step
     * from ever drawing a screen.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The inclusive popUpTo removes this routing fragment from the back stack as it navigates,
        // so pressing back on the target screen skips past it.
        val navOptions = NavOptions.Builder().setPopUpTo(R.id.tutorialAppTourEntryPointFragment, true).build()
        // This default is the fallback for unknown keys. The when below has no else branch, so an
        // argument such as "SOMETHING_ELSE" leaves viewId on the welcome action.
        var viewId = R.id.action_TutorialAppTourEntryPointFragment_to_WelcomeTutorialFragment
        // Stays null for every destination except the user manual.
        var bundle: Bundle? = null;
        // Only the action id changes per branch. The pop behaviour in navOptions is shared by all
        // destinations.
        when(this.args.tutorialAppTourGraphDestination) {
            WELCOME_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_WelcomeTutorialFragment
            }

            ALARMS_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_AlarmsTutorialFragment
            }

            GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_GlucoseReadingWelcomeTutorialFragment
            }
            VITAMIN_C_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_VitaminCTutorialFragment
            }

            GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_GlucoseBGColorTutorialFragment
            }

            DO_NOT_DISTURB_ENFORCED_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_DoNotDisturbEnforcedFragment
            }

            USER_MANUAL_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_UserManualTutorialFragment
            }

            TREND_ARROW_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_TrendArrowTutorialFragment
            }

            MY_GLUCOSE_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_MyGlucoseTutorialFragment
            }

            PHONE_SETTINGS_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_PhoneSettingsTutorialFragment
            }

            TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_TreatmentDecisionsNonActionableTutorialFragment
            }

            TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_TreatmentDecisionsSymptomsDoNotMatchTutorialFragment
            }

            GLUCOSE_ALARMS_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_GlucoseAlarmsTutorialFragment
            }

            HEADPHONES_AWARE_TUTORIAL_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_HeadPhonesAwareTutorialFragment
            }

            DO_NOT_DISTURB_FRAGMENT -> {
                viewId = R.id.action_TutorialAppTourEntryPointFragment_to_DoNotDisturbFragment
            }
        }

        // The user manual screen is opened in a safety information mode. It receives a guide type
        // key and a title resolved from string resources at this point.
        if(this.args.tutorialAppTourGraphDestination == USER_MANUAL_TUTORIAL_FRAGMENT) {
            bundle = Bundle().also {
                it.putString("ACTION_GUIDE_TYPE", "safety_information")
                it.putString("TITLE", this.getString(R.string.safetyInformation))
            }
        }
        // A single navigation call covers every branch, using the chosen action, the optional
        // bundle and the shared pop options.
        findNavController().navigateByAction(viewId, bundle, navOptions)
    }

}
