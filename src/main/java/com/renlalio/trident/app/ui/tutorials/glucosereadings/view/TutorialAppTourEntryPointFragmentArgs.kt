/*
 * Reads the tutorial_apptour_graph destination from a navigation Bundle. An absent key falls back
 * to the same default as the constructor, while a key present with a null value is rejected.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The tutorial_apptour_graph argument naming the tutorial screen to open; a missing key gives the
 * welcome tutorial.
 */
data class TutorialAppTourEntryPointFragmentArgs(
    val tutorialAppTourGraphDestination: String = "WELCOME_TUTORIAL_FRAGMENT"
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TutorialAppTourEntryPointFragmentArgs {
            // Bundle values are unparcelled with the app's class loader.
            bundle.classLoader = TutorialAppTourEntryPointFragmentArgs::class.java.classLoader
            val __tutorialAppTourGraphDestination: String?
            if (bundle.containsKey("tutorialAppTourGraphDestination")) {
                __tutorialAppTourGraphDestination = bundle.getString("tutorialAppTourGraphDestination")
                // getString also returns null for a missing key, but the key was checked above, so
                // null here means a null was stored explicitly.
                if (__tutorialAppTourGraphDestination == null) {
                    throw IllegalArgumentException("Argument \"tutorialAppTourGraphDestination\" is marked as non-null but was passed a null value.")
                }
            } else {
                __tutorialAppTourGraphDestination = "WELCOME_TUTORIAL_FRAGMENT"
            }
            return TutorialAppTourEntryPointFragmentArgs(__tutorialAppTourGraphDestination)
        }
    }
}
