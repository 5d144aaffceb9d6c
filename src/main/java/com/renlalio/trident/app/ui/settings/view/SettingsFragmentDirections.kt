/*
 * Builds the NavDirections used to leave the settings screen. Six factories wrap a fixed action id
 * in ActionOnlyNavDirections with no arguments. actionToCreateAccount returns a private type that
 * also carries a destination string in its arguments bundle.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class SettingsFragmentDirections {
  companion object {
    fun actionToCarbohydrateUnits(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_SettingsFragment_to_CarbohydratesFragment)
    }

    fun actionToUnitMeasurement(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_SettingsFragment_to_UnitOfMeasurementSettingFragment)
    }

    fun actionToReportSettings(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_SettingsFragment_to_ReportSettingsFragment)
    }

    fun actionToAccountPassword(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_SettingsFragment_to_ChangePasswordFragment)
    }

    fun actionToSignOut(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_SettingsFragment_to_SignOutFragment)
    }

    fun actionToAccountSettings(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_SettingsFragment_to_AccountSettingsFragment)
    }

    fun actionToCreateAccount(agreementsGraphDestination: String): NavDirections {
      return ActionToAgreementsGraph(agreementsGraphDestination)
    }
  }

  /**
   * Value-like directions: two instances with the same destination string are equal and hash the
   * same.
   */
  private class ActionToAgreementsGraph(private val agreementsGraphDestination: String) : NavDirections {

    override val actionId: Int
      get() {
        return R.id.action_SettingsFragment_to_AgreementsGraph
      }

    /**
     * A new Bundle is built on every read, with the string under the key
     * "agreementsGraphDestination", so callers can change the bundle without affecting later
     * reads.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("agreementsGraphDestination", this.agreementsGraphDestination)
        return result
      }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionToAgreementsGraph) return false
      if (this.agreementsGraphDestination != other.agreementsGraphDestination) return false
      return true
    }

    override fun hashCode(): Int {
      return agreementsGraphDestination.hashCode()
    }

    override fun toString(): String {
      return "ActionSettingsFragmentToAgreementsGraph(agreementsGraphDestination=" +
      "${agreementsGraphDestination})"
    }
  }
}
