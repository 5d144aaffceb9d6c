/*
 * Holds the single navigation argument for the entry point fragment and rebuilds it from a Bundle
 * with a default value.
 */
package com.renlalio.trident.app.ui.libreview.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class LibreViewEntryPointFragmentArgs(
    val accountGraphDestination: String = "LoginFragment",
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LibreViewEntryPointFragmentArgs {
            // Set before any read so the bundle can unparcel its values with this class's loader.
            bundle.classLoader = LibreViewEntryPointFragmentArgs::class.java.classLoader
            val __accountGraphDestination: String?
            if (bundle.containsKey("accountGraphDestination")) {
                __accountGraphDestination = bundle.getString("accountGraphDestination")
                if (__accountGraphDestination == null) {
                    throw IllegalArgumentException("Argument \"accountGraphDestination\" is marked as non-null but was passed a null value.")
                }
            } else {
                __accountGraphDestination = "LoginFragment"
            }
            return LibreViewEntryPointFragmentArgs(__accountGraphDestination)
        }
    }
}
