/*
 * Creates a new LicenseVerifier for the given callback, exposed only as a LicenseChecker.
 */
package com.renlalio.trident.app.security

object LicenseVerifierFactory {
    fun createVerifier(onVerificationCallback: LicenseChecker.VerificationCallback): LicenseChecker {
        return LicenseVerifier(onVerificationCallback)
    }
}
