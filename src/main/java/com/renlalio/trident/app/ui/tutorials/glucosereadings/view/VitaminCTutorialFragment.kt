/*
 * Shows a warning screen inside the tutorial app tour and forwards each user action to a view
 * model shared across that navigation graph. The view model answers with VitaminCTutorialEvent
 * values, and handleAction turns each one into navigation. Most events re-enter the tour through
 * its entry point with a destination key. Unavailable leaves the tour entirely. The Next button,
 * the toolbar back arrow and the system back button each call a view model method instead of
 * navigating directly. A Failed event opens a system settings screen, and its result comes back
 * through onActivityResult to the view model.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.VitaminTutorialBinding
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.view.TutorialAppTourEntryPointFragment.Companion.ALARMS_TUTORIAL_FRAGMENT
import com.renlalio.trident.app.ui.tutorials.glucosereadings.view.TutorialAppTourEntryPointFragment.Companion.TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT
import com.renlalio.trident.app.ui.tutorials.glucosereadings.view.TutorialAppTourEntryPointFragment.Companion.TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT
import com.renlalio.trident.app.ui.tutorials.glucosereadings.view.TutorialAppTourEntryPointFragment.Companion.TREND_ARROW_TUTORIAL_FRAGMENT
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class VitaminCTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: VitaminTutorialBinding

    /**
     * Scoped to the tutorial tour graph, so every screen in that graph shares this instance until
     * the graph is popped. The graph must be on the back stack when this is first read.
     */
    private val welcomeGlucoseReadingViewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels (R.id.tutorial_apptour_graph)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = VitaminTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun getViewModel()   = welcomeGlucoseReadingViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        // Runs after setupViews, so the event observer is already registered when the view model
        // is asked to act.
        getViewModel().navigateVitaminCTutorial()

    }

    private fun setupViews() {
        binding.toolbar.root.visibility = View.VISIBLE
        // Passing this fragment as the listener routes the toolbar arrow to onNavigationClick.
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.modalTitleImportant, R.drawable.ic_arrow_back)
        val layoutParams = binding.toolbar.pageTitle.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding.toolbar.pageTitle.layoutParams = layoutParams
        binding.txtVitaminC.setText(getString(R.string.vitaminCWarning))

        binding.btnVitaminCNext.visibility = View.VISIBLE
        binding.btnVitaminCNext.setOnClickListener {
            onNextClicked(it)
        }
        binding.toolbar.pageTitle.visibility = View.VISIBLE
        binding.toolbar.pageTitle.setText(getString(R.string.modalTitleImportant))
        // Tied to viewLifecycleOwner, so the subscription ends with the view, and a recreated view
        // subscribes again without stacking observers.
        getViewModel().getVitaminCTutorialLiveEvent().observe(viewLifecycleOwner, vitaminCTutorialObserver)
    }

    /**
     * Property initializers run when the fragment is constructed, so this is set before
     * onViewCreated calls setupViews, even though it is declared after it.
     */
    private val vitaminCTutorialObserver :Observer<WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent> = Observer {
        handleAction(it)
    }
    private fun onNextClicked(view: View?) {getViewModel().processVitaminCTutorial()}

    /**
     * Proceed goes to alarms, Shown to trend arrow, Dismissed to the non-actionable treatment
     * screen, and Completed to the symptoms-mismatch screen, each passed as a tour destination
     * key.
     */
    private fun handleAction(action: WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent) {
        when(action) {
            WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent.Proceed -> {
                NavigationUtil.navigateToTutorialAppTourGraph(navController, ALARMS_TUTORIAL_FRAGMENT)
            }
            WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent.Shown -> {NavigationUtil.navigateToTutorialAppTourGraph(navController, TREND_ARROW_TUTORIAL_FRAGMENT)}
            WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent.Dismissed -> {NavigationUtil.navigateToTutorialAppTourGraph(navController, TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT)}
            WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent.Completed -> {NavigationUtil.navigateToTutorialAppTourGraph(navController,
                TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT
            )}
            is WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent.Failed -> {
                // The event's own request code is used, so onActivityResult receives it back and
                // the view model can recognise its own result.
                startActivityForResult(SystemSettingsHelper.ignoreBatteryOptimizationsIntent, action.requestCode)
            }
            WelcomeGlucoseReadingViewModel.VitaminCTutorialEvent.Unavailable -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                // Popping the tour graph inclusively clears every tour screen from the back stack,
                // which also releases the graph-scoped view model.
                val options = NavOptions.Builder()
                        .setPopUpTo(R.id.tutorial_apptour_graph, true)
                        .build()
                var bundle: Bundle? = null
                val destination = StartUpNavigator.resolveStartDestination()
                // A resolved value of "HOME_FRAGMENT" goes home with no bundle. Any other value is
                // passed to sensor activation under sensorActivationDestination.
                val viewId = if (destination == "HOME_FRAGMENT") {
                    R.id.action_global_homeFragment
                } else {
                    bundle = Bundle().also {
                        it.putString("sensorActivationDestination", destination)
                    }
                    R.id.action_global_sensor_activation
                }
                navController.navigateByAction(viewId, bundle, options)

            }

        }
    }
    override fun onActionClick() {
        super.onActionClick()
    }

    /**
     * The toolbar arrow and the system back button both end in the same view model call, so both
     * produce the same outcome.
     */
    override fun onNavigationClick() {
        processBackPressed()
    }
    private fun handleBackPress() {
        processBackPressed()
    }
    /**
     * Nothing navigates here. The view model decides the outcome and reports it as an event to the
     * observer.
     */
    private fun processBackPressed() {
        getViewModel().selectVitaminCTutorial()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to this fragment's lifecycle, the callback intercepts system back while the
        // fragment is active, so the default back-stack pop does not happen.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }
    /**
     * Every result is forwarded unfiltered. The view model is left to match requestCode against
     * the one it issued.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getViewModel().onVitaminCResult(requestCode, resultCode, data)
    }

}
