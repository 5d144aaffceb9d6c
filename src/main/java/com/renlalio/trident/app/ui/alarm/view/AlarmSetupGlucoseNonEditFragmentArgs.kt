/*
 * Carries two required integer navigation arguments, the menu title string resource and the raw
 * alarm type, to and from a Bundle under the keys "menuName" and "alarmType".
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class AlarmSetupGlucoseNonEditFragmentArgs(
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
    /**
     * Throws IllegalArgumentException when either key is absent, since neither has a default. The
     * class loader is set on the bundle before it is read.
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): AlarmSetupGlucoseNonEditFragmentArgs {
      bundle.classLoader = AlarmSetupGlucoseNonEditFragmentArgs::class.java.classLoader
      val __menuName : Int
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
      return AlarmSetupGlucoseNonEditFragmentArgs(__menuName, __alarmType)
    }
  }
}
