package com.renlalio.trident.app.startup

import com.renlalio.trident.app.account.AccountManager

/**
 * Whether the first-run onboarding is still running, and whether the OS compatibility screen has
 * been shown during it. The flag is null until something stores it.
 */
object OnboardingState {
    private const val PREFKEY_COMPATIBILITY_SCREEN_SHOWN = "PREFKEY_COMPATIBILITY_SCREEN_SHOWN"

    fun isOnboardingActive(): Boolean = !AccountManager.isOnboardingComplete()

    fun getCompatibilityScreenShown(): Boolean? {
        val preferences = Bootstrapper.sharedPreferences
        return if (preferences.contains(PREFKEY_COMPATIBILITY_SCREEN_SHOWN))
            preferences.getBoolean(PREFKEY_COMPATIBILITY_SCREEN_SHOWN, false)
        else null
    }
}
