/*
 * Holds the openAlarmTutorial navigation argument and rebuilds it from a Bundle, using false when
 * the key is absent, the same as the constructor default.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsInfo.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class AlarmTutorialFragmentArgs(
  val openAlarmTutorial: Boolean = false
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AlarmTutorialFragmentArgs {
      // Set before reading so the Bundle resolves values with this class's loader.
      bundle.classLoader = AlarmTutorialFragmentArgs::class.java.classLoader
      val __openAlarmTutorial : Boolean
      if (bundle.containsKey("openAlarmTutorial")) {
        __openAlarmTutorial = bundle.getBoolean("openAlarmTutorial")
      } else {
        __openAlarmTutorial = false
      }
      return AlarmTutorialFragmentArgs(__openAlarmTutorial)
    }
  }
}
