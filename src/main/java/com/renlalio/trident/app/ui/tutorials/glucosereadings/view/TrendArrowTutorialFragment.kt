/*
 * Shows the trend arrow tutorial step and routes every user action through a view model shared
 * with the other steps of the tutorial graph. Next, the toolbar arrow and system back each call
 * the view model, and its TrendArrowEvent replies decide where to go: another tutorial step, the
 * battery-optimization settings, or out of the tutorial to home or sensor activation. The settings
 * result returns through onActivityResult to the view model, which can post a further event.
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
import com.renlalio.trident.app.binding.FragmentTrendArrowTutorialBinding
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel.TrendArrowEvent
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

/**
 * Tutorial step explaining the trend arrow.
 *
 * Navigation follows the events posted by [WelcomeGlucoseReadingViewModel].
 */
class TrendArrowTutorialFragment : AbbottBaseFragment(),
  AppToolbar.NavigationClickListener {

  /**
   * Shared instance for the tutorial_apptour_graph back stack entry, holding state across the
   * tutorial steps.
   */
  private val viewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
  /**
   * One observer object reused for each new view.
   */
  private val trendArrowTutorialObserver =
    Observer<TrendArrowEvent> { event ->
      onViewModelEvent(event)
    }

  private lateinit var binding: FragmentTrendArrowTutorialBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With the fragment as lifecycle owner, back is intercepted while this screen is started and
    // never pops the stack directly.
    requireActivity().onBackPressedDispatcher.addCallback(this) {
      processBackPressed()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentTrendArrowTutorialBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupViews()

    // Runs after setupViews, which has already subscribed to events, so any reply posted to this
    // call is observed.
    viewModel.navigateGlucoseTrendArrow()
  }

  private fun setupViews() {
    binding.toolbar.toolbarLayout.showImageWithNavigation(
      this,
      R.drawable.ic_toolbar_logo,
      R.drawable.ic_arrow_back
    )
    binding.txtTrendArrowTutorial.text =
        getString(R.string.trendExplanationTopText)
    binding.btnNext.setOnClickListener(::onNextClicked)

    // Subscribed inside setupViews, before the navigateGlucoseTrendArrow call, and tied to the
    // view's lifecycle so a recreated view does not keep an old subscription.
    viewModel.getTrendArrowTutorialLiveEvent().observe(viewLifecycleOwner, trendArrowTutorialObserver)
  }

  private fun onNextClicked(view: View) {
    // The view model picks the next step and answers with an event.
    viewModel.processTrendArrow()
  }

  /**
   * Shown, Next, NotReady, Proceeded and SensorNotReady each only pass a different destination key
   * to NavigationUtil; for example SensorNotReady leads to
   * TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT.
   */
  private fun onViewModelEvent(event: TrendArrowEvent) {
    when (event) {
      TrendArrowEvent.Shown -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT")
      }
      TrendArrowEvent.Next -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "ALARMS_TUTORIAL_FRAGMENT")
      }
      is TrendArrowEvent.Failed -> {
        // Uses the event's own request code so the later result can be paired with it in the view
        // model.
        startActivityForResult(
          SystemSettingsHelper.ignoreBatteryOptimizationsIntent,
          event.requestCode
        )
      }
      TrendArrowEvent.Hidden -> {
        tridentMainViewModel.settleUiAtPostWelcome()

        // Leave the tutorial, clearing the nav graph: go home or to sensor activation.
        val navOptions = NavOptions.Builder()
                .setPopUpTo(R.id.nav_graph, true)
                .build()

        // An exact HOME_FRAGMENT result navigates home with no arguments; every other value goes
        // to sensor activation as the sensorActivationDestination argument, after the pop-up
        // options have cleared nav_graph.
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
      TrendArrowEvent.NotReady -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "VITAMIN_C_TUTORIAL_FRAGMENT")
      }
      TrendArrowEvent.Proceeded -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT")
      }
      TrendArrowEvent.SensorNotReady -> {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT")
      }
    }
  }

  private fun processBackPressed() {
    // Back asks the view model for showTrendArrowAfterBGColor, so its event decides the
    // destination instead of the back stack.
    viewModel.showTrendArrowAfterBGColor()
  }

  override fun onNavigationClick() {
    processBackPressed()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Passes the untouched code, result and data to the view model once the base class has handled
    // them.
    viewModel.onTrendArrowResult(requestCode, resultCode, data)
  }
}
