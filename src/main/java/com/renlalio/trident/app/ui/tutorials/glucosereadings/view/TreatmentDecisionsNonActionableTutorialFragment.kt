/*
 * Shows the tutorial screen on treatment decisions that cannot be acted on, with a graphic chosen
 * by glucose unit. Next, back and the result of the settings screen all go to the graph-scoped
 * view model. That view model replies with TreatmentDecisionNonActionableEvent values, and
 * onTreatmentEvent turns each one into a step: the next tutorial, the previous one, another
 * tutorial, a battery-optimisation settings request, or leaving the tutorial. The observer is
 * registered in onViewCreated before navigateNonActionableTreatmentDecisions is called, and the
 * battery request's result comes back through onActivityResult.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.binding.TreatmentDecisionsTutorialBinding
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel.TreatmentDecisionNonActionableEvent
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class TreatmentDecisionsNonActionableTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Uses the same graph id as the other tutorial screens, so it shares one view model instance
     * with them while the graph is on the back stack.
     */
    private val welcomeGlucoseReadingViewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)

    private lateinit var binding: TreatmentDecisionsTutorialBinding

    private val treatmentDecisionsNonActionableTutorialObserver =
        Observer<TreatmentDecisionNonActionableEvent> { onTreatmentEvent(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back callback follows this fragment's lifecycle and sends back presses to the view
        // model instead of popping.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TreatmentDecisionsTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        // Attached before the view model is told the screen is showing, and bound to the view
        // lifecycle so it detaches with the view.
        welcomeGlucoseReadingViewModel.getTreatmentDecisionNonActionableTutorialLiveEvent()
            .observe(viewLifecycleOwner, treatmentDecisionsNonActionableTutorialObserver)
        welcomeGlucoseReadingViewModel.navigateNonActionableTreatmentDecisions()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun setUpViews() {
        binding.apply {

            toolbar.toolbarLayout.showImageWithNavigation(
                this@TreatmentDecisionsNonActionableTutorialFragment,
                R.drawable.ic_toolbar_logo,
                R.drawable.ic_arrow_back
            )

            txtTreatmentDecisionsTutorial.text = getString(R.string.check_bg_tutorial_msg)

            // The mg/dL graphic is used only when the unit's short label equals the mg/dL string.
            // Any other label gets the mmol graphic.
            if (TextUtils.equals(
                    GlucoseSettings.glucoseUnit.getShortLabel(requireContext()),
                    resources.getString(R.string.mgdl)
                )
            ) {
                imgTreatmentDecisions.setImageResource(R.drawable.ic_treatment_decisions_graphic_mgd)
            } else {
                imgTreatmentDecisions.setImageResource(R.drawable.ic_treatment_decisions_graphic_mmol_period)
            }

            btnNext.setOnClickListener {
                // Next does not navigate by itself. The view model decides which event follows.
                welcomeGlucoseReadingViewModel.processTreatmentDecisionNonActionableTutorial()
            }
        }
    }

    private fun onTreatmentEvent(navigationEvent: TreatmentDecisionNonActionableEvent) {
        // Each event maps to exactly one action. The when is a statement, so an event type added
        // later would not be flagged here.
        when (navigationEvent) {
            TreatmentDecisionNonActionableEvent.ReadyToAdvance -> {
                NavigationUtil.navigateToTutorialAppTourGraph(navController, "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT")
            }
            TreatmentDecisionNonActionableEvent.Shown -> {
                NavigationUtil.navigateToTutorialAppTourGraph(navController, "TREND_ARROW_TUTORIAL_FRAGMENT")
            }
            TreatmentDecisionNonActionableEvent.Proceed -> {
                NavigationUtil.navigateToTutorialAppTourGraph(navController, "ALARMS_TUTORIAL_FRAGMENT")
            }
            TreatmentDecisionNonActionableEvent.Unavailable -> {
                NavigationUtil.navigateToTutorialAppTourGraph(navController, "VITAMIN_C_TUTORIAL_FRAGMENT")
            }
            is TreatmentDecisionNonActionableEvent.Failed -> {
                // The request code comes with the event, and the result is routed through
                // onActivityResult back to the view model.
                startActivityForResult(SystemSettingsHelper.ignoreBatteryOptimizationsIntent, navigationEvent.requestCode)
            }
            TreatmentDecisionNonActionableEvent.Hidden -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                // Pops up to and including the root nav_graph, which clears the whole back stack,
                // so back from the new start screen cannot return into the tutorial.
                val options = NavOptions.Builder()
                    .setPopUpTo(R.id.nav_graph, true)
                    .build()
                // The resolver returns a destination name string. Only the exact value
                // "HOME_FRAGMENT" leads to home.
                val nowiCgmStartDestination = StartUpNavigator.resolveStartDestination()

                // Navigate to the resolved start destination.
                // If HOME is the destination, then navigate to HOME
                // Else, navigate to SENSOR_ACTIVATION and set destination argument to what app decides
                val destination: Int
                val args: Bundle?
                if (nowiCgmStartDestination == "HOME_FRAGMENT") {
                    args = null
                    destination = R.id.action_global_homeFragment
                } else {
                    args = Bundle()
                    // Any other name, for example the name of a screen after sensor activation, is
                    // passed on under this key so that sensor activation knows where to continue.
                    args.putString("sensorActivationDestination", nowiCgmStartDestination)
                    destination = R.id.action_global_sensor_activation
                }
                // Both branches use the same pop options, so the tutorial is cleared whichever
                // start screen is chosen.
                navController.navigateByAction(destination, args, options)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its request code. Matching the code is left to the
        // view model.
        welcomeGlucoseReadingViewModel.onNonActionableTutorialResult(requestCode, resultCode, data)
    }

    private fun processBackPressed() {
        // Back only informs the view model. The screen changes only when an event reaches
        // onTreatmentEvent.
        welcomeGlucoseReadingViewModel.showTrendArrowFromNonActionable()
    }
}
