/*
 * Builds the navigation requests that lead from the alarm configuration screen to three setup
 * screens: glucose with editing, glucose without editing, and signal loss. Callers use the
 * companion functions, which wrap menuName and alarmType in a private data class that implements
 * NavDirections. The navigation controller then reads actionId to choose the graph action and
 * reads arguments to get the Bundle for the target screen. Every request stores both integers
 * under the keys "menuName" and "alarmType", which the receiving screen's argument parser looks up
 * by exact name.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

/**
 * The private constructor blocks instances, so the companion functions are the only entry point.
 */
class AlarmScreensConfigurationFragmentDirections private constructor() {
  private data class ActionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(
    val menuName: Int,
    val alarmType: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_alarmConfigurationFragment_to_alarmSetupGlucoseFragment

    /**
     * The getter builds a new Bundle on every read, so a caller that edits the returned Bundle
     * leaves the data class unchanged.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys must match those read in AlarmSetupGlucoseFragmentArgs.fromBundle, which
        // throws IllegalArgumentException when either key is absent.
        result.putInt("menuName", this.menuName)
        result.putInt("alarmType", this.alarmType)
        return result
      }
  }

  private data class ActionAlarmConfigurationFragmentToAlarmSetupGlucoseNonEditFragment(
    val menuName: Int,
    val alarmType: Int
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_alarmConfigurationFragment_to_alarmSetupGlucoseNonEditFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("menuName", this.menuName)
        result.putInt("alarmType", this.alarmType)
        return result
      }
  }

  private data class ActionAlarmConfigurationFragmentToAlarmSetupSignalLossFragment(
    val menuName: Int,
    val alarmType: Int
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_alarmConfigurationFragment_to_alarmSetupSignalLossFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("menuName", this.menuName)
        result.putInt("alarmType", this.alarmType)
        return result
      }
  }

  companion object {
    /**
     * The return type is the NavDirections interface, so the private class stays hidden. Two calls
     * with equal integers give equal objects because of data class equality.
     */
    fun actionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(menuName: Int, alarmType: Int):
        NavDirections = ActionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(menuName,
        alarmType)

    fun
        actionAlarmConfigurationFragmentToAlarmSetupGlucoseNonEditFragment(menuName: Int,
        alarmType: Int): NavDirections =
        ActionAlarmConfigurationFragmentToAlarmSetupGlucoseNonEditFragment(menuName, alarmType)

    fun
        actionAlarmConfigurationFragmentToAlarmSetupSignalLossFragment(menuName: Int, alarmType:
        Int): NavDirections =
        ActionAlarmConfigurationFragmentToAlarmSetupSignalLossFragment(menuName, alarmType)
  }
}
