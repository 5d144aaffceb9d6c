/*
 * Shows the country and glucose unit the tutorial fixes for the user, stores that unit as the
 * app-wide glucose setting, then moves on when the user taps next. Once the view exists, the
 * fragment observes the shared view model's fixed-tour state and asks it to start the tour. A
 * state carrying info fills the text fields and sets the unit, while the reset state, requested by
 * the next button, triggers navigation. The system back press is consumed, but the toolbar
 * navigation click still calls onBackPressed.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.binding.FixedUnitOfMeasurementTourBinding
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.units.viewmodel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.ui.tutorials.units.model.UnitOfMeasurementInfo
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateWithDirections
import com.freestylelibre3.app.gb.R

class FixedUnitOfMeasurementTourFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the tutorial_units_of_measure_graph back stack entry, so it lives as long as that
     * graph and is shared with its other destinations.
     */
    private val unitOfMeasureTourViewModel: UnitOfMeasureTourViewModel by navGraphViewModels(R.id.tutorial_units_of_measure_graph)

    /**
     * Null values are skipped; any other state goes to handleTourEvent.
     */
    private val fixedUnitOfMeasureTourEventObserver = Observer<UnitOfMeasureTourViewModel.FixedTourState> { event ->
        event?.apply {
            handleTourEvent(event)
        }
    }

    private lateinit var binding: FixedUnitOfMeasurementTourBinding


    /**
     * The info state is matched by type because it carries data, while the reset state is compared
     * by equality.
     */
    private fun handleTourEvent(event: UnitOfMeasureTourViewModel.FixedTourState) {
        when (event) {
            is UnitOfMeasureTourViewModel.FixedTourState.FixedTourStateWithInfo -> {
                // Show the unit of measurement carried by the event
                showUnitOfMeasure(event.unitOfMeasurementInfo)
            }

            UnitOfMeasureTourViewModel.FixedTourState.FixedTourStateReset -> {
                // Leave the tour for the next screen
                navController.navigateWithDirections(FixedUnitOfMeasurementTourDirections.directions)
            }

        }
    }

    private fun setupToolbarAndButtons() {
        // Set the toolbar title and the next button's click handler
        binding.toolbar.toolbarLayout.setPageTitle(getString(R.string.unitOfMeasurementTitle))

        binding.btnUnitMeasurementNext.setOnClickListener { onNextButtonClicked(it) }
    }

    private fun onNextButtonClicked(view: View) {
        // Navigation happens only in handleTourEvent, once the reset state arrives through the
        // observed live event.
        unitOfMeasureTourViewModel.resetFixedUnitOfMeasureTour()
    }

    private fun showUnitOfMeasure(unitOfMeasurementInfo: UnitOfMeasurementInfo) {
        // Only an exact match with the localized mg/dL string selects mg/dL; any other unit name,
        // including an empty one, selects mmol/L.
        binding.txtCountryName.text = unitOfMeasurementInfo.countryName
        binding.txtUnits.text = unitOfMeasurementInfo.unitName

        // Setting the global glucose unit
        if (unitOfMeasurementInfo.unitName == requireContext().getString(R.string.mgdl)) {
            GlucoseSettings.setGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        } else {
            GlucoseSettings.setGlucoseUnit(GlucoseUnit.MMOL_PER_LITER)
        }
    }


    // Callbacks
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; binding is lateinit, so code using it must
        // run after this.
        binding = FixedUnitOfMeasurementTourBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is attached before the tour starts, so the first state reaches it;
        // viewLifecycleOwner drops it when the view is destroyed.
        setupToolbarAndButtons()

        // Start observing the live event of the ViewModel
        unitOfMeasureTourViewModel.fixedUnitOfMeasureTourLiveEvent.observe(viewLifecycleOwner, fixedUnitOfMeasureTourEventObserver)

        // Start Fixed Unit of Measurement Tour
        unitOfMeasureTourViewModel.startFixedUnitOfMeasureTour()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The callback is tied to this fragment's lifecycle and stops applying once the fragment
        // is destroyed.
        super.onCreate(savedInstanceState)
        // Consume the system back press while this screen is shown
        requireActivity().onBackPressedDispatcher.addCallback(this) {}
    }

    override fun onActionClick() {
        // Uses the interface's own implementation.
        super<AppToolbar.NavigationClickListener>.onActionClick()
    }

    override fun onNavigationClick() {
        // Unlike the consumed system back press, the toolbar arrow still goes back.
        onBackPressed()
    }
}
