/*
 * Holds the entry screen's two navigation arguments, a destination name and a warming-up flag, and
 * rebuilds them from a Bundle. Missing keys take the constructor defaults,
 * "newSensorApplyFragment" and false, so a Bundle with neither key routes the entry screen to the
 * apply action.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import androidx.navigation.NavArgs

class NewSensorEntryPointFragmentArgs(
  val sensorActivationDestination: String = "newSensorApplyFragment",
  val sensorIsWarmingUp: Boolean = false,
) : NavArgs {

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is NewSensorEntryPointFragmentArgs) {
      return false
    }
    if (this.sensorActivationDestination != other.sensorActivationDestination) {
      return false
    }
    if (this.sensorIsWarmingUp != other.sensorIsWarmingUp) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    var result = sensorActivationDestination.hashCode()
    // Standard combination with a multiplier of 31. For example, destination hash h with the flag
    // true gives 31*h + 1.
    result = 31 * result + if (sensorIsWarmingUp) 1 else 0
    return result
  }

  override fun toString(): String =
      "NewSensorEntryPointFragmentArgs(sensorActivationDestination=$sensorActivationDestination, sensorIsWarmingUp=$sensorIsWarmingUp)"

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NewSensorEntryPointFragmentArgs {
      bundle.setClassLoader(NewSensorEntryPointFragmentArgs::class.java.classLoader)
      val __sensorActivationDestination : String?
      if (bundle.containsKey("sensorActivationDestination")) {
        __sensorActivationDestination = bundle.getString("sensorActivationDestination")
        // A key that is present with a null value is rejected instead of getting the default,
        // because the property is non-null.
        if (__sensorActivationDestination == null) {
          throw IllegalArgumentException("Argument \"sensorActivationDestination\" is marked as non-null but was passed a null value.")
        }
      } else {
        __sensorActivationDestination = "newSensorApplyFragment"
      }
      val __sensorIsWarmingUp : Boolean
      if (bundle.containsKey("sensorIsWarmingUp")) {
        __sensorIsWarmingUp = bundle.getBoolean("sensorIsWarmingUp")
      } else {
        __sensorIsWarmingUp = false
      }
      return NewSensorEntryPointFragmentArgs(__sensorActivationDestination, __sensorIsWarmingUp)
    }
  }
}
