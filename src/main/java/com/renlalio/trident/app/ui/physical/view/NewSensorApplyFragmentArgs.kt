/*
 * Carries the one boolean argument for the sensor-apply screen and rebuilds it from a navigation
 * Bundle, where a missing key falls back to false, the same default the constructor uses.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import androidx.navigation.NavArgs

class NewSensorApplyFragmentArgs(
  val sensorIsWarmingUp: Boolean = false,
) : NavArgs {

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is NewSensorApplyFragmentArgs) {
      return false
    }
    if (this.sensorIsWarmingUp != other.sensorIsWarmingUp) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    // Equal instances share sensorIsWarmingUp, so mapping false to 0 and true to 1 keeps hashCode
    // consistent with equals.
    var result = if (sensorIsWarmingUp) 1 else 0
    return result
  }

  override fun toString(): String =
      "NewSensorApplyFragmentArgs(sensorIsWarmingUp=$sensorIsWarmingUp)"

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NewSensorApplyFragmentArgs {
      bundle.setClassLoader(NewSensorApplyFragmentArgs::class.java.classLoader)
      val __sensorIsWarmingUp : Boolean
      // getBoolean would also return false for an absent key, but the containsKey branch makes the
      // default explicit.
      if (bundle.containsKey("sensorIsWarmingUp")) {
        __sensorIsWarmingUp = bundle.getBoolean("sensorIsWarmingUp")
      } else {
        __sensorIsWarmingUp = false
      }
      return NewSensorApplyFragmentArgs(__sensorIsWarmingUp)
    }
  }
}
