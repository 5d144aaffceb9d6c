/*
 * Shows the headphone-aware step of the alarms tutorial and hands every user action to a view
 * model shared across the tutorial navigation graph. System back, the toolbar arrow and the Next
 * button only report to the view model, which decides what happens next. The fragment observes the
 * view model's event stream and turns each event into navigation to the alarms tutorial or the
 * phone settings tutorial. The binding must be inflated in onCreateView before onViewCreated sets
 * up the views and starts observing.
 */
package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.HeadphoneAwareTutorialBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.alarms.viewModel.AlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.freestylelibre3.app.gb.R

/**
 * [HeadphoneAwareTutorialFragment] class is to show content for "Headphones Aware" on tutorial screen
 */
class HeadphoneAwareTutorialFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    //region
    // --------------------------------------- Properties ---------------------------------------
    private val alarmsTutorialViewModel: AlarmsTutorialViewModel by navGraphViewModels(R.id.tutorial_apptour_graph)
    /**
     * Assigned in onCreateView, so reading it earlier throws.
     */
    private lateinit var binding: HeadphoneAwareTutorialBinding
    private val headphoneAwareTutorialObserver =
        Observer<AlarmsTutorialViewModel.HeadphoneAwareTutorialEvent> {
            handleEvent(it)
        }
    //endregion

    //region
    // ----------------------------------- Overridden methods -----------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner keeps the callback active only while the
        // fragment is started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned view itself.
        binding = HeadphoneAwareTutorialBinding.inflate(
            inflater,
            container,
            false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Using viewLifecycleOwner drops the observer when the view is destroyed, so a recreated
        // view does not register a second one.
        alarmsTutorialViewModel.headphoneAwareTutorialEvent.observe(viewLifecycleOwner, headphoneAwareTutorialObserver)
    }
    //endregion

    override fun onNavigationClick() {
        processBackPressed()
    }

    //region
    // --------------------------------- Private functions ---------------------------------
    /**
     * Function to setup views
     */
    private fun setupViews() {
        // Passing this makes toolbar arrow taps call onNavigationClick.
        binding.toolbar.toolbarLayout.showImageWithNavigation(
            this@HeadphoneAwareTutorialFragment,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_arrow_back
        )
        binding.btnNext.setOnClickListener {
            onNextClicked(it)
        }
    }

    /**
     * processBackPressed() is a function to handle back pressed
     */
    private fun processBackPressed() {
        // Back does not pop here; the view model answers with a navigation event.
        alarmsTutorialViewModel.onHeadphoneAwareBackPressed()
    }

    /**
     * handleEvent function is for handling the navigation press events
     */
    private fun handleEvent(event: AlarmsTutorialViewModel.HeadphoneAwareTutorialEvent) {
        // Both events reuse the same graph navigation and differ only in the destination string.
        when (event) {
            AlarmsTutorialViewModel.HeadphoneAwareTutorialEvent.HeadphoneAlarmsNavigationEvent ->
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "ALARMS_TUTORIAL_FRAGMENT"
                )
            AlarmsTutorialViewModel.HeadphoneAwareTutorialEvent.PhoneSettingsNavigationEvent ->
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "PHONE_SETTINGS_TUTORIAL_FRAGMENT"
                )
        }
    }
    //endregion

    //region
    // ------------------------------ Events ---------------------------------------
    /**
     * onNextClicked() function is called on next button click
     */
    private fun onNextClicked(view: View) {
        alarmsTutorialViewModel.onHeadphoneAwareNextClicked()
    }
    //endregion
}
