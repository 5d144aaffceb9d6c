/*
 * Shows one tutorial screen and leaves every navigation choice to a view model shared across the
 * tutorial graph. Next, the toolbar back arrow and the system back button are all forwarded to
 * that view model, which answers by posting an event. The observer maps each event to a tutorial
 * destination key, the battery-optimization settings screen, or an exit from the tutorial. The
 * settings screen's result comes back through onActivityResult and goes to the view model again,
 * which may then post another event.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.TreatmentDecisionsTutorialBinding
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel.TreatmentDecisionSymptomsDontMatchEvent
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

/**
 * Tutorial step on treatment decisions when symptoms don't match.
 *
 * Navigation follows the events posted by [WelcomeGlucoseReadingViewModel].
 */
class TreatmentDecisionsSymptomsDontMatchTutorialFragment : AbbottBaseFragment(),
  AppToolbar.NavigationClickListener {

  /**
   * Scoped to the tutorial_apptour_graph back stack entry, so fragments in that graph get the same
   * instance and its state outlives this single step.
   */
  private val viewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)

  /**
   * Held in a field so the same observer object is registered each time the view is recreated.
   */
  private val treatmentDecisionsSymptomsDontMatchTutorialObserver =
    Observer<TreatmentDecisionSymptomsDontMatchEvent> { event ->
      onViewModelEvent(event)
    }

  private lateinit var binding: TreatmentDecisionsTutorialBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registered with this fragment as lifecycle owner, so while it is started a back press is
    // handled here instead of popping the back stack, and the view model chooses where to go.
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
    setupViews()

    // Bound to viewLifecycleOwner so the subscription ends with the view, and made before the call
    // below so the fragment is already listening when it asks the view model to act.
    viewModel.getTreatmentDecisionSymptomsDontMatchTutorialLiveEvent().observe(
      viewLifecycleOwner,
      treatmentDecisionsSymptomsDontMatchTutorialObserver
    )

    // Reports that this step is on screen; anything the view model posts in reply arrives through
    // the observer above.
    viewModel.navigateSensorDoesNotMatchTreatmentDecisions()
  }

  private fun setupViews() {
    binding.toolbar.toolbarLayout.showImageWithNavigation(
      this,
      R.drawable.ic_toolbar_logo,
      R.drawable.ic_arrow_back
    )
    binding.txtTreatmentDecisionsTutorial.text =
        getString(R.string.treatmentDecisionsTest)
    binding.imgTreatmentDecisions.run {
      scaleType = ImageView.ScaleType.CENTER_CROP
      setImageResource(R.drawable.glucose_test_graphic)
    }
    binding.btnNext.setOnClickListener { view -> onNextClicked(view) }
  }

  private fun onNextClicked(view: View) {
    // Next never navigates by itself; the view model decides and replies through onViewModelEvent.
    viewModel.processTreatmentDecisionSymptomsDontMatchTutorial()
  }

  /**
   * Proceed, Dismissed, Shown and ReadyToAdvance differ only in the destination key handed to
   * NavigationUtil; for example Dismissed leads to
   * TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT.
   */
  private fun onViewModelEvent(event: TreatmentDecisionSymptomsDontMatchEvent) {
    when (event) {
      TreatmentDecisionSymptomsDontMatchEvent.Proceed -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "ALARMS_TUTORIAL_FRAGMENT")
      }
      TreatmentDecisionSymptomsDontMatchEvent.Dismissed -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT")
      }
      TreatmentDecisionSymptomsDontMatchEvent.Shown -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "TREND_ARROW_TUTORIAL_FRAGMENT")
      }
      is TreatmentDecisionSymptomsDontMatchEvent.Failed -> {
        // The request code comes from the event, so onActivityResult can return the same code to
        // the view model and it can match the result to its request.
        startActivityForResult(
          SystemSettingsHelper.ignoreBatteryOptimizationsIntent,
          event.requestCode
        )
      }
      TreatmentDecisionSymptomsDontMatchEvent.ReadyToAdvance -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "VITAMIN_C_TUTORIAL_FRAGMENT")
      }
      TreatmentDecisionSymptomsDontMatchEvent.Unavailable -> {
        tridentMainViewModel.settleUiAtPostWelcome()

        // Leave the tutorial, clearing the nav graph: go home or to sensor activation.
        val navOptions = NavOptions.Builder()
                .setPopUpTo(R.id.nav_graph, true)
                .build()

        // Only the exact string HOME_FRAGMENT selects the home action, with no arguments; any
        // other value is passed on unchanged as the sensorActivationDestination argument.
        val startDestination =
          StartUpNavigator.resolveStartDestination()

        if (startDestination == "HOME_FRAGMENT") {
          navController.navigateByAction(
            R.id.action_global_homeFragment,
            null,
            navOptions
          )
        } else {
          navController.navigateByAction(
            R.id.action_global_sensor_activation,
            Bundle().apply {
              putString("sensorActivationDestination", startDestination)
            },
            navOptions
          )
        }
      }
    }
  }

  private fun processBackPressed() {
    // Back is resolved by the view model's onSymptomsDontMatchNext rather than by the back stack,
    // and the reply comes as an event like any other.
    viewModel.onSymptomsDontMatchNext()
  }

  override fun onNavigationClick() {
    processBackPressed()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Forwards code, result and data unchanged after the base class has seen them.
    viewModel.onSymptomsDontMatchResult(requestCode, resultCode, data)
  }
}
