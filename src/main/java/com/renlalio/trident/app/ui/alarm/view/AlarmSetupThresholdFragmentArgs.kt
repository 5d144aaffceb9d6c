/*
 * Moves a title resource id and an alarm type between navigation and a Bundle, stored under the
 * keys menuName and alarmType. fromBundle throws IllegalArgumentException when either key is
 * absent, as neither has a default.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle

import androidx.navigation.NavArgs

data class AlarmSetupThresholdFragmentArgs(
    val menuName: Int,
    val alarmType: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("menuName", this.menuName)
        result.putInt("alarmType", this.alarmType)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AlarmSetupThresholdFragmentArgs {
            bundle.classLoader = AlarmSetupThresholdFragmentArgs::class.java.classLoader
            val __menuName : Int
            // getInt alone would give 0 for an absent key, so presence is checked before reading.
            if (bundle.containsKey("menuName")) {
                __menuName = bundle.getInt("menuName")
            } else {
                throw IllegalArgumentException("Required argument \"menuName\" is missing and does not have an android:defaultValue")
            }
            val __alarmType : Int
            if (bundle.containsKey("alarmType")) {
                __alarmType = bundle.getInt("alarmType")
            } else {
                throw IllegalArgumentException("Required argument \"alarmType\" is missing and does not have an android:defaultValue")
            }
            return AlarmSetupThresholdFragmentArgs(menuName = __menuName, alarmType = __alarmType)
        }
    }
}
