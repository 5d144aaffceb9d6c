package com.renlalio.trident.app.core.managers

import android.util.Log
import com.renlalio.trident.app.core.state.CorePreferences
import com.renlalio.trident.app.core.state.application.ApplicationStatus

/**
 * Holds the application status and persists each change to [CorePreferences].
 */
class ApplicationStateManager(
    private val preferences: CorePreferences
) {
    private val TAG: String = ApplicationStateManager::class.java.getName()

    /**
     * The current application status, initialized from the saved preferences.
     */
    var applicationStatus: ApplicationStatus = preferences.appState
        set(value) {
            // The field is updated before persisting, so the log line below reports the new
            // status. Every assignment is written, even when the value is unchanged.
            field = value
            preferences.appState = value
            Log.d(TAG, "setApplicationStatus: ${applicationStatus.name}")
        }
}
