/*
 * Builds the navigation action from this screen to the sound setup screen, pairing the action id
 * with a Bundle that holds menuName and alarmType. The class has a private constructor, so callers
 * use only the companion factory.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.freestylelibre3.app.gb.R

class AlarmSetupSignalLossFragmentDirections private constructor(
    ) {
    private data class ActionAlarmSignalLossConfigurationFragmentToAlarmSetupSoundFragment(
        val menuName : Int,
        val alarmType : Int
    ) : NavDirections {
        /**
         * A new Bundle is built on each read, using the same keys that
         * AlarmSetupSignalLossFragmentArgs reads.
         */
        override val arguments: Bundle get() = Bundle().apply {
            putInt("menuName",this@ActionAlarmSignalLossConfigurationFragmentToAlarmSetupSoundFragment.menuName)
            putInt("alarmType",this@ActionAlarmSignalLossConfigurationFragmentToAlarmSetupSoundFragment.alarmType)
        }

        override val actionId: Int get() =
                    R.id.action_alarmSignalLossConfigurationFragment_to_alarmSetupSoundFragment}

    companion object {
        fun actionAlarmSignalLossConfigurationFragmentToAlarmSetupSoundFragment(menuName:Int,
                alarmType:Int):NavDirections =
                    ActionAlarmSignalLossConfigurationFragmentToAlarmSetupSoundFragment(menuName, alarmType)}
}
