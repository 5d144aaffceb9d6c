/*
 * Holds the help menu screen's two navigation arguments and rebuilds them from a Bundle.
 * fromBundle reads each key only when it is present and otherwise falls back to the constructor's
 * defaults: false for the tutorial flag and "HelpFragment" for the source string.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class HelpMenuFragmentArgs(
    val openAlarmTutorial: Boolean = false,
    val compatibilityStatusSource: String = "HelpFragment"
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HelpMenuFragmentArgs {
            // Sets the class loader so the Bundle's values are unpacked with this class's loader.
            bundle.classLoader = HelpMenuFragmentArgs::class.java.classLoader
            val __openAlarmTutorial: Boolean
            if (bundle.containsKey("openAlarmTutorial")) {
                __openAlarmTutorial = bundle.getBoolean("openAlarmTutorial")
            } else {
                __openAlarmTutorial = false
            }
            val __compatibilityStatusSource: String?
            if (bundle.containsKey("compatibilityStatusSource")) {
                __compatibilityStatusSource = bundle.getString("compatibilityStatusSource")
                // The key exists but holds null, which the non-null property cannot take, so it is
                // rejected.
                if (__compatibilityStatusSource == null) {
                    throw IllegalArgumentException("Argument \"compatibilityStatusSource\" is marked as non-null but was passed a null value.")
                }
            } else {
                __compatibilityStatusSource = "HelpFragment"
            }
            return HelpMenuFragmentArgs(__openAlarmTutorial, __compatibilityStatusSource)
        }
    }
}
