package com.renlalio.trident.app.security

class LicenseVerifier(private val onVerificationCallback: LicenseChecker.VerificationCallback) : LicenseChecker {

    // Defined from the JNI native code
    private external fun cpLicenseCheck(key: String): Boolean

    // Called from the native code with the verification outcome
    private fun postNativeResponse(status: Int, result: Int, msg: String) {
        // Runs on whichever thread the native code calls from.
        onVerificationCallback.onResponse(LicenseChecker.CodeProtectResponse(status, result, msg))
    }

    /**
     * Runs before any native call; a missing library makes construction throw
     * UnsatisfiedLinkError.
     */
    init {
        // Load the dynamic library where the native code is embedded
        System.loadLibrary("cp_lc")
    }

    /**
     * The Boolean comes straight from native code; status and message reach the callback
     * separately.
     */
    override suspend fun checkLicense(): Boolean = cpLicenseCheck(
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjsU4js8jzL1smJvib4b78Om+" +
                "mAJr0HUac875bls1cO3nujAiQXCjznarEwV58USmyAFvrfG7+++ym+hz6X1vPWlL" +
                "7RvYem0EkA8mz21qZ0+RvRElNUlgprabWW8ooq8bI78U+B1/JUZ+LdmUT2Avy4xt" +
                "d0ezZn82BDvDUkxwAyw45ccEBsskmDeXcdHWp0hG7Z+zTsBTKGYL+PtHnwwFdW7L" +
                "DwmzEfB2LQPwPH3YghwMnJJl74vfx/X/hwvkmwJDkME0XYAqRoWgxqDST56P45rr" +
                "+EGNT56iQAYbnM6P9Vgc1fcR9c3LzIUu7pE8r6WFzGYSrczR+22dn6qC9CYILwID" +
                "AQAB"
    )
}
