/*
 * Supplies the one argument-free navigation action from the fixed unit-of-measure tour screen to
 * the carbohydrates tour screen, built anew on each read.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class FixedUnitOfMeasurementTourDirections {
    companion object {
        val directions: NavDirections
            get() = ActionOnlyNavDirections(R.id.action_FixedUnitOfMeasurementTourFragment_To_CarbohydratesTourFragment)
    }
}
