/*
 * Builds the navigation requests that lead from the glucose alarm setup screen to either the sound
 * setup screen or the threshold setup screen. Both requests carry menuName and alarmType
 * unchanged, so the same pair passes down the chain of setup screens. The companion functions
 * return NavDirections whose arguments getter builds a new Bundle under the same two keys on each
 * read.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class AlarmSetupGlucoseFragmentDirections private constructor() {
  private data class ActionAlarmGlucoseConfigurationFragmentToAlarmSetupSoundFragment(
    val menuName: Int,
    val alarmType: Int
  ) : NavDirections {
    /**
     * This id must name an action that starts from the current destination in the navigation
     * graph, or the navigate call fails.
     */
    override val actionId: Int =
        R.id.action_alarmGlucoseConfigurationFragment_to_alarmSetupSoundFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("menuName", this.menuName)
        result.putInt("alarmType", this.alarmType)
        return result
      }
  }

  private data class ActionAlarmGlucoseConfigurationFragmentToAlarmSetupThresholdFragment(
    val menuName: Int,
    val alarmType: Int
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_alarmGlucoseConfigurationFragment_to_alarmSetupThresholdFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("menuName", this.menuName)
        result.putInt("alarmType", this.alarmType)
        return result
      }
  }

  companion object {
    fun actionAlarmGlucoseConfigurationFragmentToAlarmSetupSoundFragment(menuName: Int, alarmType:
        Int): NavDirections =
        ActionAlarmGlucoseConfigurationFragmentToAlarmSetupSoundFragment(menuName, alarmType)

    /**
     * Takes the same two integers as the sound route. Only the target action differs.
     */
    fun actionAlarmGlucoseConfigurationFragmentToAlarmSetupThresholdFragment(menuName: Int,
        alarmType: Int): NavDirections =
        ActionAlarmGlucoseConfigurationFragmentToAlarmSetupThresholdFragment(menuName, alarmType)
  }
}
