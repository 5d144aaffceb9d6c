/*
 * Builds the navigation request from the entry screen to the sensor-apply screen. It packs the
 * warming-up flag into a Bundle under the key that NewSensorApplyFragmentArgs.fromBundle reads
 * back. The private action class exposes only the NavDirections contract, and callers obtain it
 * through the factory.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class NewSensorEntryPointFragmentDirections private constructor() {
  companion object {
    fun actionToNewSensorApplyFragment(sensorIsWarmingUp: Boolean = false): NavDirections =
        ActionNewSensorEntryPointFragmentToNewSensorApplyFragment(sensorIsWarmingUp)
  }

  private class ActionNewSensorEntryPointFragmentToNewSensorApplyFragment(
    private val sensorIsWarmingUp: Boolean = false,
  ) : NavDirections {
    override val arguments: Bundle get() {
      val result = Bundle()
      // The key is always written, even when the flag is false, so the containsKey check on the
      // receiving side finds it.
      result.putBoolean("sensorIsWarmingUp", this.sensorIsWarmingUp)
      return result
    }

    override val actionId: Int get() =
        R.id.action_NewSensorEntryPointFragment_to_NewSensorApplyFragment

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ActionNewSensorEntryPointFragmentToNewSensorApplyFragment) {
        return false
      }
      if (this.sensorIsWarmingUp != other.sensorIsWarmingUp) {
        return false
      }
      return true
    }

    override fun hashCode(): Int {
      var result = if (sensorIsWarmingUp) 1 else 0
      return result
    }

    override fun toString(): String =
        "ActionNewSensorEntryPointFragmentToNewSensorApplyFragment(sensorIsWarmingUp=$sensorIsWarmingUp)"
  }
}
