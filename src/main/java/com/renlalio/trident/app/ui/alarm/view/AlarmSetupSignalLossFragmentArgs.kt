/*
 * Carries this screen's two integer navigation arguments, menuName and alarmType, to and from a
 * Bundle under keys of the same names. toBundle and fromBundle must use the same keys.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class AlarmSetupSignalLossFragmentArgs(
    val menuName : Int,
    val alarmType : Int
) : NavArgs {
    fun toBundle() = Bundle().apply {
        putInt("menuName",this@AlarmSetupSignalLossFragmentArgs.menuName)
        putInt("alarmType",this@AlarmSetupSignalLossFragmentArgs.alarmType)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle:Bundle) : AlarmSetupSignalLossFragmentArgs {
            // Each value is read with getInt only after containsKey confirms it is present. A
            // missing key throws IllegalArgumentException, because neither argument has a default.
            bundle.classLoader = AlarmSetupSignalLossFragmentArgs::class.java.classLoader
            val __menuName : Int
            if (bundle.containsKey("menuName")) {
                __menuName = bundle.getInt("menuName")
            } else {
                throw IllegalArgumentException ("Required argument \"menuName\" is missing and does not have an android:defaultValue")
            }
            val __alarmType : Int
            if (bundle.containsKey("alarmType")) {
                __alarmType = bundle.getInt("alarmType")
            } else {
                throw IllegalArgumentException ("Required argument \"alarmType\" is missing and does not have an android:defaultValue")
            }
            return AlarmSetupSignalLossFragmentArgs(__menuName, __alarmType)
        }
    }
}
