/*
 * Holds the one navigation argument of the agreements entry point, the name of the destination to
 * start from, which defaults to TermsOfUseAcceptanceFragment. fromBundle rebuilds an instance from
 * a Bundle. equals, hashCode and toString all depend only on that string, so two instances with
 * the same destination compare equal.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Navigation arguments of the agreements entry point fragment.
 *
 * @property agreementsGraphDestination Name of the agreements destination to start from
 */
class AgreementsEntryPointFragmentArgs(val agreementsGraphDestination: String = "TermsOfUseAcceptanceFragment") : NavArgs {

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is AgreementsEntryPointFragmentArgs) return false

        if (agreementsGraphDestination != other.agreementsGraphDestination) return false

        return true
    }

    override fun hashCode(): Int {
        return agreementsGraphDestination.hashCode()
    }

    override fun toString(): String {
        return "AgreementsEntryPointFragmentArgs(agreementsGraphDestination=$agreementsGraphDestination)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AgreementsEntryPointFragmentArgs {
            bundle.classLoader = AgreementsEntryPointFragmentArgs::class.java.classLoader
            // A missing key falls back to the default destination, but a key that is present with
            // a null value throws IllegalArgumentException instead of defaulting.
            val startDestination = if (bundle.containsKey("agreementsGraphDestination")) {
                bundle.getString("agreementsGraphDestination") ?:
                throw java.lang.IllegalArgumentException("Argument \"agreementsGraphDestination\" is marked as non-null but was passed a null value.")
            } else {
                "TermsOfUseAcceptanceFragment"
            }
            return AgreementsEntryPointFragmentArgs(startDestination)
        }
    }
}
