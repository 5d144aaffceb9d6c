/*
 * Holds the glucose setup screen's two integer arguments and converts them to and from a Bundle.
 * toBundle writes both values under fixed keys. fromBundle reads them back and rejects a Bundle
 * that lacks either key, so a round trip gives back an equal object.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class AlarmSetupGlucoseFragmentArgs(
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
    fun fromBundle(bundle: Bundle): AlarmSetupGlucoseFragmentArgs {
      bundle.setClassLoader(AlarmSetupGlucoseFragmentArgs::class.java.classLoader)
      val __menuName : Int
      // The containsKey check is needed because getInt returns 0 for a missing key, and that
      // result cannot be told apart from a real value of 0.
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
      return AlarmSetupGlucoseFragmentArgs(__menuName, __alarmType)
    }
  }
}
