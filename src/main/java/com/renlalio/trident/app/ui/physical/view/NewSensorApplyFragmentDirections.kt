/*
 * Builds the navigation request from the sensor-apply screen to the agreements graph. The factory
 * wraps a destination string in a private action object, and the navigation library reads that
 * object's Bundle and action id when it navigates. Two requests for the same destination string
 * compare equal.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class NewSensorApplyFragmentDirections private constructor() {
    companion object {
        fun actionToAgreementsGraph(
            agreementsGraphDestination: String,
        ): NavDirections = ActionNewSensorApplyFragmentToAgreementsGraph(agreementsGraphDestination)
    }

    private class ActionNewSensorApplyFragmentToAgreementsGraph(
        private val agreementsGraphDestination: String,
    ) : NavDirections {
        /**
         * A new Bundle is built on each read, so a caller's changes to one returned Bundle do not
         * carry into the next one.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("agreementsGraphDestination", this.agreementsGraphDestination)
            return result
        }

        override val actionId: Int get() =
            R.id.action_NewSensorApplyFragment_To_AgreementsGraph

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is ActionNewSensorApplyFragmentToAgreementsGraph) {
                return false
            }
            if (this.agreementsGraphDestination != other.agreementsGraphDestination) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = agreementsGraphDestination.hashCode()
            return result
        }

        override fun toString(): String =
            "ActionNewSensorApplyFragmentToAgreementsGraph(agreementsGraphDestination=$agreementsGraphDestination)"
    }
}
