/*
 * Shows the tutorial screen that explains the current glucose reading, with a picture chosen by
 * the glucose unit in use. A view model scoped to the tutorial app-tour graph carries events
 * between this screen and navigation. Back, whether from the system or the toolbar arrow, only
 * tells the view model, and the Shown event it sends back through the observer leads to the
 * welcome tutorial screen. The Next button skips the view model and goes straight to the
 * background-colour tutorial.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.binding.MyGlucoseTutorialBinding
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel.CurrentGlucoseReadingEvent
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.SpanFormatter
import com.freestylelibre3.app.gb.R

class MyGlucoseTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the tutorial app-tour graph, so one instance lives while that graph is on the back
     * stack and is shared by the graph's other destinations.
     */
    private val welcomeGlucoseReadingViewModel: WelcomeGlucoseReadingViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)

    /**
     * Assigned in onCreateView, and any access before that throws.
     */
    private lateinit var binding: MyGlucoseTutorialBinding

    /**
     * Held in a field so that the same observer instance is the one registered in setUpViews.
     */
    private val currentGlucoseReadingTutorialEventObserver =
        Observer<CurrentGlucoseReadingEvent> { onTutorialEvent(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so it is removed when the fragment is destroyed.
        // While it is active it replaces the default pop with the view model call.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MyGlucoseTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpNextButton()
        // Runs after setUpViews has attached the observer for the tutorial event.
        welcomeGlucoseReadingViewModel.navigateCurrentGlucoseReading()
    }

    override fun onNavigationClick() {
        // The toolbar back arrow behaves exactly like the system back button.
        processBackPressed()
    }

    private fun setUpViews() {
        binding.apply {
            toolbar.toolbarLayout.showImageWithNavigation(
                this@MyGlucoseTutorialFragment,
                R.drawable.ic_toolbar_logo,
                R.drawable.ic_arrow_back
            )
            txtGlucoseTutorialHeader.text = getString(R.string.myGlucoseExplanationTopText)
            txtBGGlucoseTitle.visibility = View.VISIBLE
            txtBGGlucoseTitle.text = SpanFormatter.colorParenthesized(
                getString(R.string.myGlucoseExplanationResultCallouts),
                ResourcesCompat.getColor(resources, R.color.blue, null)
            )

            imgMyGlucoseBg.visibility = View.VISIBLE
            // Compares the unit's displayed short label with the mg/dL string, so any label that
            // differs, whatever the unit, falls through to the mmol image.
            if (TextUtils.equals(GlucoseSettings.glucoseUnit.getShortLabel(requireContext()), requireContext().resources.getString(R.string.mgdl))) {
                imgMyGlucoseBg.setBackgroundResource(R.drawable.ic_glucose_readings_mgd)
            } else {
                imgMyGlucoseBg.setBackgroundResource(R.drawable.ic_glucose_readings_mmol)
            }
        }
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // added again when the view is recreated.
        welcomeGlucoseReadingViewModel.getCurrentGlucoseReadingTutorialLiveEvent()
            .observe(viewLifecycleOwner, currentGlucoseReadingTutorialEventObserver)
    }

    private fun setUpNextButton() {
        binding.btnNext.setOnClickListener {
            // Navigates by destination name string without going through the view model.
            NavigationUtil.navigateToTutorialAppTourGraph(navController, "GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT")
        }
    }

    private fun onTutorialEvent(navigationEvent: CurrentGlucoseReadingEvent) {
        // Shown is the only case handled. The when is used as a statement, so no else branch is
        // required.
        when (navigationEvent) {
            CurrentGlucoseReadingEvent.Shown -> {
                NavigationUtil.navigateToTutorialAppTourGraph(navController, "GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT")
            }
        }
    }

    private fun processBackPressed() {
        // Back does not pop the stack here. Any navigation comes from the event that reaches
        // onTutorialEvent.
        welcomeGlucoseReadingViewModel.showCurrentGlucoseReadingTutorial()
    }
}
