/*
 * Drives startup to one result state. startUpSystem reads a stored flag, then either asks the
 * license verifier for a check or emits a locally built response. Both paths then wait for the
 * bootstrap job and the first response before publishing whether the license counts as verified.
 * The verifier callback and the skip path share one replaying flow, so the result is picked up
 * whenever it arrives.
 */
package com.renlalio.trident.app.startup

import android.content.SharedPreferences
import com.renlalio.trident.app.security.LicenseChecker
import com.renlalio.trident.app.security.LicenseChecker.CodeProtectResponse
import com.renlalio.trident.app.security.LicenseVerifierFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SplashViewModel(
    private val coroutineScope: CoroutineScope,
    private val preferences: SharedPreferences,
    bootstrapper: Bootstrapper
) {
    companion object {
        private const val LICENSE_CHECK_PREF_KEY = "s_c_l"
    }

    private val licenseVerificationAdapter = LicenseVerifierFactory.createVerifier(object :
        LicenseChecker.VerificationCallback {
        override fun onResponse(response: CodeProtectResponse) {
            coroutineScope.launch {
                verifyLicenseResult.emit(response)
            }
        }
    })

    private val _systemState = MutableStateFlow<SystemState>(SystemState.Idle)
    private val bootstrapJob: Job = bootstrapper.initJob
    /**
     * replay = 1 keeps the latest response, so a response emitted before first() subscribes is
     * still delivered to it.
     */
    private val verifyLicenseResult = MutableSharedFlow<CodeProtectResponse>(replay = 1)

    fun getSystemState(): StateFlow<SystemState> = _systemState

    fun startUpSystem() {
        coroutineScope.launch {
            // Resets the state on each run; StateFlow ignores this emit if the value is already
            // Idle.
            _systemState.emit(value = SystemState.Idle)

            // Perform check on pre-configured policy
            if (preferences.getBoolean(LICENSE_CHECK_PREF_KEY, true)) {
                runLicenseCheck()
            } else {
                skipLicenseCheck()
            }
        }
    }

    private suspend fun awaitBootstrapThenEmitResult() {
        bootstrapJob.join()
        // Suspends until the verifier callback or skipLicenseCheck has emitted a response.
        val result = verifyLicenseResult.first()
        val state = SystemState.State(
            dependencyGraphInitialized = true,
            licenseVerified = result.isSuccess && result.isVerified,
        )

        // Save the policy
        if (state.licenseVerified) {
            // commit() writes synchronously, so the flag is stored before the verified state is
            // published.
            preferences.edit().putBoolean(LICENSE_CHECK_PREF_KEY, false).commit()
        }

        _systemState.emit(state)
    }

    private suspend fun runLicenseCheck() {
        val request = licenseVerificationAdapter.checkLicense()
        if (!request) {
            // Reported at once, without waiting for the bootstrap job, when checkLicense returns
            // false.
            _systemState.emit(SystemState.State(false, false))

            return
        }

        awaitBootstrapThenEmitResult()
    }

    private suspend fun skipLicenseCheck() {
        // No callback arrives on this path, so without this emit first() would never resume.
        verifyLicenseResult.emit(CodeProtectResponse(0, 0, ""))
        awaitBootstrapThenEmitResult()
    }

    sealed class SystemState {
        object Idle : SystemState()
        data class State(
            private val dependencyGraphInitialized: Boolean,
            val licenseVerified: Boolean,
        ) : SystemState()
    }
}
