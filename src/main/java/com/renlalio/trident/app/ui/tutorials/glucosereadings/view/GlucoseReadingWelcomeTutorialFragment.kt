/*
 * Shows the continuous glucose readings tutorial step with a looping animation and moves the user
 * through the tutorial graph. Next goes straight to the my glucose step. Back, from either the
 * system button or the toolbar arrow, goes to the graph-scoped view model, which the other
 * tutorial steps share. Navigation to the welcome step happens only when the observed event
 * arrives as Shown.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.GlucoseReadingWelcomeBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.gb.R

class GlucoseReadingWelcomeTutorialFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {
    private lateinit var binding: GlucoseReadingWelcomeBinding
    /**
     * Shared with the other steps that use the same graph scope, so the events seen here come from
     * one instance across the tutorial.
     */
    private val welcomeGlucoseReadingViewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    private val continuousGlucoseReadingsTutorialEventObserver =
        Observer<WelcomeGlucoseReadingViewModel.ContinuousGlucoseReadingsEvent> { onTutorialEvent(this, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Active only while this fragment is started. It replaces the default back pop with the
        // view model call.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GlucoseReadingWelcomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTutorialContent()
        setupNextButton()
        // Runs after the observer is attached in bindTutorialContent, so events from the view
        // model reach this screen.
        welcomeGlucoseReadingViewModel.navigateContinuousGlucoseReading()
    }

    private fun bindTutorialContent() {

        binding.toolbar.toolbarLayout.showImageWithNavigation(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )
        binding.lottieAnimationView.setAnimation(R.raw.continous_glucose_readings)
        // INFINITE makes the animation loop for as long as the view exists instead of stopping
        // after one pass.
        binding.lottieAnimationView.repeatCount = LottieDrawable.INFINITE
        // Bound to the view lifecycle, so the observer is dropped with the view and added again on
        // the next onViewCreated.
        welcomeGlucoseReadingViewModel.getContinuousGlucoseReadingsTutorialLiveEvent()
            .observe(viewLifecycleOwner, continuousGlucoseReadingsTutorialEventObserver)
    }


    /**
     * Handle next button click
     */
    private fun setupNextButton() {
        binding.btnNext.setOnClickListener { onNextClicked(this, it) }
    }

    private fun processBackPressed() {
        // Only calls the view model. The move to the welcome step is done in onTutorialEvent once
        // Shown is observed.
        welcomeGlucoseReadingViewModel.showContinuousGlucoseReadingsTutorial()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    companion object {
        /**
         * Navigate back to the welcome tutorial
         * when the continuous glucose readings tutorial event arrives
         */
        private fun onTutorialEvent(
            fragment: GlucoseReadingWelcomeTutorialFragment,
            event: WelcomeGlucoseReadingViewModel.ContinuousGlucoseReadingsEvent
        ) {
            // Events other than Shown leave the screen where it is.
            if (event == WelcomeGlucoseReadingViewModel.ContinuousGlucoseReadingsEvent.Shown) {
                NavigationUtil.navigateToTutorialAppTourGraph(
                    fragment.navController,
                    "WELCOME_TUTORIAL_FRAGMENT"
                )
            }
        }

        /**
         * Navigate to the my glucose tutorial
         * when users select Next button
         */
        private fun onNextClicked(fragment: GlucoseReadingWelcomeTutorialFragment, view: View) {
            // Navigates immediately by string key, without the view model. The clicked view is not
            // used.
            NavigationUtil.navigateToTutorialAppTourGraph(
                fragment.navController,
                "MY_GLUCOSE_TUTORIAL_FRAGMENT"
            )
        }
    }
}
