/*
 * Declares a suspendable license check whose detailed outcome arrives separately through a
 * callback.
 */
package com.renlalio.trident.app.security

interface LicenseChecker {
    suspend fun checkLicense(): Boolean
    data class CodeProtectResponse(
        val status: Int,
        val result: Int,
        val message: String
    ) {
        /**
         * Any status except -1 counts as success; only a result of 0 counts as verified.
         */
        val isSuccess: Boolean = status != -1
        val isVerified: Boolean = result == 0
    }

    // Listener used to receive verification results
    fun interface VerificationCallback {
        fun onResponse(response: CodeProtectResponse)
    }
}
