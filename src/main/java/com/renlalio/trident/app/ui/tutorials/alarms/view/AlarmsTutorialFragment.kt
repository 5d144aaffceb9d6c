/*
 * Shows one step of an app tour: a looping Lottie animation with a header and message, a Next
 * button and back handling. The view model is shared across the tutorial navigation graph. Back
 * presses from the system or the toolbar are passed to it, and its step events come back through
 * an observer that turns each step into a navigation call. Next skips the view model and navigates
 * straight to the following tutorial screen. The binding is inflated in onCreateView before
 * onViewCreated registers the observer and only then calls load().
 */
package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.alarms.viewModel.AlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.binding.GlucoseSettingsBinding

class AlarmsTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: GlucoseSettingsBinding
    /**
     * Scoped to the tutorial nav graph's back stack entry, so this instance is shared with other
     * fragments in that graph and outlives this fragment while the graph stays on the back stack.
     */
    private val alarmsTutorialViewModel: AlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    /**
     * A single observer instance held in a field; getContent() feeds a nullable parameter, so a
     * null result falls to the no-op branch of onTutorialEvent.
     */
    private val alarmsTutorialEventObserver: Observer<ConsumableEvent<AlarmsTutorialViewModel.Step>> = Observer {
        onTutorialEvent(it.getContent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it only intercepts back while the
        // fragment is started, and it stops the default pop; any navigation is left to the view
        // model's events.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpNextButton()
        alarmsTutorialViewModel.load()
    }

    override fun onNavigationClick() {
        // The toolbar arrow takes the same path as the system back button.
        processBackPressed()
    }

    private fun onTutorialEvent(event: AlarmsTutorialViewModel.Step?) {
        when (event) {
            AlarmsTutorialViewModel.Step.TreatmentNonActionable -> NavigationUtil.navigateToTutorialAppTourGraph(
                navController,
                "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT"
            )
            AlarmsTutorialViewModel.Step.VitaminC -> NavigationUtil.navigateToTutorialAppTourGraph(
                navController,
                "VITAMIN_C_TUTORIAL_FRAGMENT"
            )
            AlarmsTutorialViewModel.Step.TrendArrow -> NavigationUtil.navigateToTutorialAppTourGraph(
                navController,
                "TREND_ARROW_TUTORIAL_FRAGMENT"
            )
            AlarmsTutorialViewModel.Step.TreatmentSymptomsMismatch -> NavigationUtil.navigateToTutorialAppTourGraph(
                navController,
                "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT"
            )
            else -> {}
        }
    }

    private fun setUpViews() {
        binding.toolbar.toolbarLayout.showImageWithNavigation(this, R.drawable.ic_toolbar_logo, R.drawable.ic_arrow_back)

        // Right-to-left layouts get a separate animation with margin_32 padding on all sides; the
        // left-to-right branch sets padding back to zero explicitly.
        if (DeviceInfo.isRightToLeft(requireContext())) {
            binding.lottieAnimationView.setAnimation(R.raw.fls2_t2_rtl)
            val padding = resources.getDimensionPixelSize(R.dimen.margin_32)
            binding.lottieAnimationView.setPadding(padding, padding, padding, padding)
        } else {
            binding.lottieAnimationView.setAnimation(R.raw.fls2_t2)
            binding.lottieAnimationView.setPadding(0, 0, 0, 0)
        }

        binding.lottieAnimationView.repeatCount = LottieDrawable.INFINITE
        binding.txtGlucoseAlarmHeader.text = getString(R.string.alarms_tutorial_receive_alarms)
        binding.txtGlucoseAlarmTitle.text = getString(R.string.alarms_tutorial_receive_alarms_msg1)

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // added again once per new view, with no duplicates.
        alarmsTutorialViewModel.events.observe(viewLifecycleOwner, alarmsTutorialEventObserver)
    }

    private fun setUpNextButton() {
        binding.btnNext.setOnClickListener {
            onNextClicked(it)
        }
    }

    private fun onNextClicked(view: View) {
        NavigationUtil.navigateToTutorialAppTourGraph(navController, "HEADPHONES_AWARE_TUTORIAL_FRAGMENT")
    }

    private fun processBackPressed() {
        // The fragment never pops itself; any resulting move comes back as a step through the
        // events observer.
        alarmsTutorialViewModel.onBackPressed()
    }
}
