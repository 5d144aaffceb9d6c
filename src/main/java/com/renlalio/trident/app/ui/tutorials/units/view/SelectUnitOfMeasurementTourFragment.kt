/*
 * Lets the user pick a glucose unit during the tutorial, confirm it in a dialog and save it. A
 * view model scoped to the tutorial graph is shared with the entry-point fragment. Once the view
 * exists, this fragment observes the view model's select-tour state and then starts the tour. Next
 * stays disabled until a radio button is checked. Pressing OK stores the unit and reports it to
 * the view model. A Completed state moves on to the carbohydrates tour, and a Reset state sends
 * the app back to its start destination.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.binding.SelectUnitOfMeasurementTourBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.tutorials.units.viewmodel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

class SelectUnitOfMeasurementTourFragment: AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: SelectUnitOfMeasurementTourBinding
    /**
     * Scoped to the tutorial units-of-measure graph, so this fragment and the entry-point fragment
     * share one instance.
     */
    private val unitOfMeasureTourViewModel: UnitOfMeasureTourViewModel by navGraphViewModels(R.id.tutorial_units_of_measure_graph)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to this fragment's lifecycle, so while it is active, system back finishes the
        // whole activity instead of popping the tutorial.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = SelectUnitOfMeasurementTourBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // The observer is attached before the tour is started, so a state emitted in response to
        // the start call reaches handleTourEvent.
        unitOfMeasureTourViewModel.selectUnitOfMeasureTourLiveEvent.observe(viewLifecycleOwner, selectUnitOfMeasureTourEventObserver)
        unitOfMeasureTourViewModel.startSelectUnitOfMeasureTour()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onActionClick() {
        super<AppToolbar.NavigationClickListener>.onActionClick()
    }

    /**
     * The text is the base message, a newline, the unit label and a final newline, with the unit
     * line in bold. Any checked id other than mmolPerLiter shows the mg/dL label.
     */
    private fun buildConfirmationMessage(): SpannableString {
        val baseMessage = getString(R.string.settingsUnitOfMeasureConfirmationMessage)
        val selectedUnit = when (binding.radioGroup.checkedRadioButtonId) {
            R.id.mmolPerLiter -> getString(R.string.mmol)
            else              -> getString(R.string.mgdl)
        }

        val fullMessage = "$baseMessage\n$selectedUnit\n"
        val spannableMessage = SpannableString(fullMessage)

        // Apply bold style to the unit line at the end of the message.
        val start = fullMessage.length - 1 - selectedUnit.length
        spannableMessage.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            start,
            fullMessage.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        return spannableMessage
    }

    /**
     * The 16 dp title margin is converted to pixels by screen density, so a density of 2.0 gives
     * 32 px.
     */
    private fun setupViews() {
        // Setup toolbar
        binding.toolbar.toolbarLayout.setPageTitle(getString(R.string.unitOfMeasurementTitle))
        (binding.toolbar.pageTitle.layoutParams as ConstraintLayout.LayoutParams).setMarginStart(
            (resources.displayMetrics.density * 16).toInt()
        )
        // Needed because the margin was changed on the existing layout params object, and that
        // change alone does not start a new layout pass.
        binding.toolbar.pageTitle.requestLayout()
        // Setup buttons
        binding.btnUnitMeasurementNext.setOnClickListener { onNextClicked(it) }
        updateNextButtonState()

        // Setup RadioGroup listener using View Binding
        binding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onUnitSelectionChanged(group, checkedId)
        }
    }

    private fun onNextClicked(view: View) {
        // Show confirmation dialog
        requireContext().showAlertDialog {
            setMessage(buildConfirmationMessage())

            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }

            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                persistSelectedUnit()
            }
        }
    }

    private val selectUnitOfMeasureTourEventObserver = Observer<UnitOfMeasureTourViewModel.SelectTourState> { event ->
        handleTourEvent(event)
    }

    private fun onUnitSelectionChanged(group: RadioGroup, checkedId: Int) {
        // Enable Next button when a unit is selected
        updateNextButtonState()
    }

    private fun updateNextButtonState() {
        // RadioGroup reports -1 when no button is checked, so Next is enabled only after a unit is
        // chosen.
        binding.btnUnitMeasurementNext.isEnabled = binding.radioGroup.checkedRadioButtonId != -1
    }

    /**
     * Saves the unit to GlucoseSettings first and then reports it to the view model. If no
     * recognized button is checked, it returns without doing either. No navigation happens here;
     * it happens only when a completed state arrives.
     */
    private fun persistSelectedUnit() {
        // Persist the selected unit of measure
        val selectedUnit = when (binding.radioGroup.checkedRadioButtonId) {
            R.id.mgPerDeciliter -> com.renlalio.trident.app.carbs.units.GlucoseUnit.MG_PER_DECILITER
            R.id.mmolPerLiter -> com.renlalio.trident.app.carbs.units.GlucoseUnit.MMOL_PER_LITER
            else -> return
        }
        // Save the unit of measure
        GlucoseSettings.setGlucoseUnit(selectedUnit)
        unitOfMeasureTourViewModel.onGlucoseUnitSelected(selectedUnit)
    }

    private fun handleTourEvent(event: UnitOfMeasureTourViewModel.SelectTourState ) {
        // Completed moves on to the carbohydrates tour, Reset leaves the tutorial, and any other
        // state is ignored.
        if ( event == UnitOfMeasureTourViewModel.SelectTourState.SelectTourStateCompleted ) {
            SelectUnitOfMeasurementTourDirections.directions.let { navController.navigateWithDirections(it) }
        } else if ( event == UnitOfMeasureTourViewModel.SelectTourState.SelectTourStateReset ) {
            // Move the parent UI back to the post-welcome checkpoint.
            tridentMainViewModel.settleUiAtPostWelcome()

            // Pop the whole nav graph, then route to the resolved start destination.
            val options = NavOptions.Builder()
            // Popping nav_graph inclusively clears the back stack, so back from the next screen
            // cannot return into the tutorial.
            options.setPopUpTo(R.id.nav_graph, true)

            val dest = StartUpNavigator.resolveStartDestination()
            // The value HOME_FRAGMENT goes to the home screen with no arguments. Any other value
            // is passed to sensor activation as its sensorActivationDestination argument.
            if (dest == "HOME_FRAGMENT") {
                navController.navigateByAction(R.id.action_global_homeFragment, null, options.build())
            } else {
                val args = Bundle().apply { putString("sensorActivationDestination", dest) }
                navController.navigateByAction(R.id.action_global_sensor_activation, args, options.build())
            }
        }
    }

}
