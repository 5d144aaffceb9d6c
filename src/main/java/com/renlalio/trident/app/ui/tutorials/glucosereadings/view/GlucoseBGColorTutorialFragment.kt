/*
 * Shows the tutorial step that explains glucose background colours, with range labels chosen for
 * the user's glucose unit, and moves the user through the tutorial graph. Next goes straight to
 * the trend arrow step. Back, from either the system button or the toolbar arrow, only calls the
 * shared view model. The screen leaves for the my glucose step only when the observed event
 * arrives as Shown. The view model is scoped to the tutorial graph, so the other steps in that
 * graph share it.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.FragmentBgGlucoseTutorialBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.freestylelibre3.app.gb.R

class GlucoseBGColorTutorialFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    private lateinit var binding: FragmentBgGlucoseTutorialBinding
    /**
     * Scoped to the tutorial app tour graph, so every destination using this delegate with that
     * graph gets the same instance. It lives while the graph stays on the back stack.
     */
    private val welcomeGlucoseReadingViewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    /**
     * Built once per fragment instance and attached again to each new view lifecycle in
     * bindTutorialContent. It forwards every event to onTutorialEvent, which acts only on Shown.
     */
    private val glucoseBackgroundColorTutorialEventObserver =
        Observer<WelcomeGlucoseReadingViewModel.GlucoseBackgroundColorEvent> { onTutorialEvent(this, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so it takes over system back only while the fragment
        // is started. It replaces the default pop with processBackPressed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is lateinit and assigned only here, so reading it before onCreateView
        // throws.
        binding = FragmentBgGlucoseTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTutorialContent()
        setupNextButton()
        // Called after bindTutorialContent, so the event observer is already attached when the
        // view model is called.
        welcomeGlucoseReadingViewModel.navigateGlucoseBGColorTutorial()
    }

    private fun bindTutorialContent() {
        binding.toolbar.toolbarLayout.showImageWithNavigation(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )
        binding.txtGlucoseBGTutorial.text = getString(R.string.backgroundGlucoseColorsDetail)
        binding.txtBGGlucoseTutorialHeader.text =
            getString(R.string.backgroundGlucoseColorsTitle)
        // Observed with the view lifecycle rather than the fragment's, so the observer is removed
        // when the view is destroyed and is not doubled after a back stack round trip.
        welcomeGlucoseReadingViewModel.getGlucoseBackgroundColorTutorialLiveEvent()
            .observe(viewLifecycleOwner, glucoseBackgroundColorTutorialEventObserver)

        // Set value according to glucose settings
        if (TextUtils.equals(
                GlucoseSettings.glucoseUnit.getShortLabel(this.requireContext()),
                requireContext().resources.getString(R.string.mgdl)
            )
        ) {
            // Used only when the unit's short label text exactly matches the mg/dL string. All
            // four labels come from the Mgdl resources.
            binding.glucoseTutorial.txtBGHighGlucose.text =
                getString(R.string.glucoseHighAbove240Mgdl)
            binding.glucoseTutorial.txtBetweenHighRange.text =
                getString(R.string.glucoseBetweenTarget240Mgdl)

            binding.glucoseTutorial.txtBetweenLowRange.text =
                getString(R.string.glucoseBetweenTarget70Mgdl)
            binding.glucoseTutorial.txtBGLowGlucose.text =
                getString(R.string.glucoseLowBelow70Mgdl)
        } else {
            // Any label that does not match mg/dL lands here, not only mmol/L, and gets the Mmol
            // variants of the same four labels.
            binding.glucoseTutorial.txtBGHighGlucose.text =
                getString(R.string.glucoseHighAbove240Mmol)
            binding.glucoseTutorial.txtBetweenHighRange.text =
                getString(R.string.glucoseBetweenTarget240Mmol)

            binding.glucoseTutorial.txtBetweenLowRange.text =
                getString(R.string.glucoseBetweenTarget70Mmol)
            binding.glucoseTutorial.txtBGLowGlucose.text =
                getString(R.string.glucoseLowBelow70Mmol)
        }
    }

    /**
     * Handle next button click
     */
    private fun setupNextButton() {
        binding.btnNext.setOnClickListener { onNextClicked(this, it) }
    }

    private fun processBackPressed() {
        // Back does not pop the stack here. The only navigation on back in this class happens when
        // the observer later receives Shown.
        welcomeGlucoseReadingViewModel.showGlucoseBackgroundColorTutorial()
    }


    /**
     * The toolbar arrow set in bindTutorialContent takes the same path as system back, so both
     * wait for the view model event.
     */
    override fun onNavigationClick() {
        processBackPressed()
    }

    companion object {
        /**
         * Navigate back to the my glucose tutorial
         * when the background color tutorial event arrives
         */
        private fun onTutorialEvent(
            fragment: GlucoseBGColorTutorialFragment,
            event: WelcomeGlucoseReadingViewModel.GlucoseBackgroundColorEvent
        ) {
            // Any other event value is ignored, so the screen stays put.
            if (event == WelcomeGlucoseReadingViewModel.GlucoseBackgroundColorEvent.Shown) {
                // The destination is chosen by a string key passed to the navigation helper
                // together with the fragment's controller.
                NavigationUtil.navigateToTutorialAppTourGraph(
                    fragment.navController,
                    "MY_GLUCOSE_TUTORIAL_FRAGMENT"
                )
            }
        }

        /**
         * Navigate to the trend arrow tutorial
         * when users select Next button
         */
        private fun onNextClicked(fragment: GlucoseBGColorTutorialFragment, view: View) {
            // Unlike back, Next navigates at once without going through the view model. The
            // clicked view is not used.
            NavigationUtil.navigateToTutorialAppTourGraph(
                fragment.navController,
                "TREND_ARROW_TUTORIAL_FRAGMENT"
            )
        }
    }
}
