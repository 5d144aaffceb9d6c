/*
 * Acts as the first stop of the unit-of-measure tutorial and decides which tour screen comes next.
 * On attach, it observes the entry-point state of the graph-scoped view model shared with the
 * selection screen and asks the view model to emit that state. The state leads either to the
 * fixed-unit tour or to the unit-selection tour. Otherwise, the app leaves the tutorial for its
 * start destination.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import android.content.Context
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.tutorials.units.viewmodel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class UnitOfMeasureEntryPointFragment: AbbottBaseFragment() {

    private val unitOfMeasureTourViewModel: UnitOfMeasureTourViewModel by navGraphViewModels(R.id.tutorial_units_of_measure_graph)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Observed with the fragment itself as owner, because no view exists yet in onAttach. The
        // observer property below is set at construction, so it already exists here.
        unitOfMeasureTourViewModel.unitOfMeasureTourEntryPointLiveEvent.observe(this, unitOfMeasureTourEntryPointEventObserver)
        unitOfMeasureTourViewModel.emitUnitOfMeasureTourEntryPoint()
    }

    private val unitOfMeasureTourEntryPointEventObserver = Observer<UnitOfMeasureTourViewModel.EntryPointState> { event ->
        handleEntryPointEvent(event)
    }

    private fun handleEntryPointEvent(event: UnitOfMeasureTourViewModel.EntryPointState ) {
        // The single-unit state is matched by type, so any instance of it is accepted, while the
        // other two states are compared by equality. The unused state takes the same exit route as
        // the selection screen's Reset.
        if ( event is UnitOfMeasureTourViewModel.EntryPointState.EntryPointStateSingleUnit ) {
            navigateTo(R.id.action_UnitOfMeasureEntryPointFragment_To_FixedUnitOfMeasurementTourFragment)
        }
        else if ( event == UnitOfMeasureTourViewModel.EntryPointState.EntryPointStateBothUnits ) {
            navigateTo(R.id.action_UnitOfMeasureEntryPointFragment_To_SelectUnitOfMeasurementTourFragment)
        }
        else if ( event == UnitOfMeasureTourViewModel.EntryPointState.EntryPointStateUnused ) {
            // Move the parent UI back to the post-welcome checkpoint.
            tridentMainViewModel.settleUiAtPostWelcome()

            // Pop the whole nav graph, then route to the resolved start destination.
            val options = NavOptions.Builder()
            options.setPopUpTo(R.id.nav_graph, true)

            val dest = StartUpNavigator.resolveStartDestination()
            if (dest == "HOME_FRAGMENT") {
                findNavController().navigateByAction(R.id.action_global_homeFragment, null, options.build())
            } else {
                val args = Bundle().apply { putString("sensorActivationDestination", dest) }
                findNavController().navigateByAction(R.id.action_global_sensor_activation, args, options.build())
            }
        }
    }

    private fun navigateTo(@IdRes id: Int) {
        // Popping this entry-point fragment inclusively removes it from the back stack, so back
        // from either tour screen does not land on it again.
        val options = NavOptions.Builder().setPopUpTo(R.id.unitOfMeasureEntryPointFragment, true).build()
        findNavController().navigateByAction(id, null, options)
    }
}
