package com.renlalio.trident.app.sensorapply.state

import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory

/**
 * Stores a state of what the sensor activation stage is,
 * allows to track flow --> agreements --> warm-up
 * Features:
 * 1) the state can live longer than an activity's life cycle /ViewModel state.
 * 2) multiple screens can share this state at the same time.
 * 3) other states can establish context based on the current state e.g. is in puck mode.
 */
object SensorApplyStore {
    /**
     * Both stages are persisted under these keys, and each is read once per process and then
     * served from the cache. Renaming a key means a previously stored stage is no longer read.
     */
    private const val PREFKEY_NEW_SENSOR_APPLY_STAGE = "PREFKEY_NEW_SENSOR_APPLY_STAGE"
    private const val PREFKEY_NEW_SENSOR_APPLY_LAST_STAGE = "PREFKEY_NEW_SENSOR_APPLY_LAST_STAGE"
    enum class ApplyStage {
        /**
        * Idle Stage
        *
        * the default stage tells you nothing
         */
        Idle,

        /**
         * Terms Of Use Notice Stage
         *
         * This stage tells that we are navigating to Terms Of Use (TOU)
         */
        NavigateTermsOfUseNotice,
        /**
         * Privacy Notice Stage
         *
         * This stage tells that we are navigating to the Privacy Notice
         */
        NavigatePrivacyNotice,

        /**
         * Phone Warnings Notice Stage
         *
         * This stage tells that we are navigating Phone Warnings
         */
        NavigatePhoneWarningsNotice,

        /**
        * Update Complete Stage
        *
        * This stage tells we completed the updates
        */
        UpdateComplete,
        /**
         * Warm-up Notice Stage
         *
         * This stage tells that we are navigating to Warm-up
         */
        WarmUp
    }

    /**
     * Holds only Idle and the first two notices, so it can record at most the Terms of Use or
     * Privacy Notice step.
     */
    enum class ApplyLastStage {
        /**
         * Idle Stage
         *
         * the default stage tells you nothing
         */
        Idle,

        /**
         * Terms Of Use Notice Stage
         *
         * This stage tells that we are navigating to Terms Of Use (TOU)
         */
        NavigateTermsOfUseNotice,
        /**
         * Privacy Notice Stage
         *
         * This stage tells that we are navigating to the Privacy Notice
         */
        NavigatePrivacyNotice
    }
    private val serviceDirectory = ServiceDirectory.INSTANCE
    private val preferences: PreferenceService = serviceDirectory.storageService.preferences
    /**
     * Null means "not loaded yet", not Idle. The getters use null to decide whether to read
     * preferences.
     */
    private var newSensorApplyStageCache: ApplyStage? = null
    private var newSensorApplyLastStageCache: ApplyLastStage? = null
    /**
     * Returns the current stage of the application
     *
     * @return the current stage
     */
    fun getNewSensorApplyStage(): ApplyStage {
        var result = newSensorApplyStageCache
        if (result == null) {
            // Preferences are read only while the cache is empty. When this read also yields null,
            // the cache stays null and the next call reads again.
            result = preferences.read(PREFKEY_NEW_SENSOR_APPLY_STAGE, ApplyStage::class.java, null)
            newSensorApplyStageCache = result
        }
        // A missing stage is reported as Idle, but Idle is not written back.
        return result ?: ApplyStage.Idle
    }

    /**
     * Sets the current stage and persists it
     * @param value the new stage
     */
    fun setNewSensorApplyStage(value: ApplyStage) {
        // The cache is updated before persisting, so getters in this process see the new stage at
        // once.
        newSensorApplyStageCache = value
        preferences[PREFKEY_NEW_SENSOR_APPLY_STAGE] = value
    }

    /**
     * Returns the last know stage of the application BC some states persist across activities life cycle
     *
     * @return the stage
     */
    fun getNewSensorApplyLastStage(): ApplyLastStage {
        var result = newSensorApplyLastStageCache
        if (result == null) {
            result = preferences.read(PREFKEY_NEW_SENSOR_APPLY_LAST_STAGE, ApplyLastStage::class.java, null)
            newSensorApplyLastStageCache = result
        }
        return result ?: ApplyLastStage.Idle
    }

    /**
     * Sets the value of the stage that tracks the flow, BC some states persist across activities life cycle
     * @param value
     */
    fun setNewSensorApplyLastStage(value: ApplyLastStage) {
        newSensorApplyLastStageCache = value
        preferences[PREFKEY_NEW_SENSOR_APPLY_LAST_STAGE] = value
    }

    /** Flag that indicates if the flow is inPuckGens */
    private var inPuckGens: Boolean = false

    /**
     * @return inPuckGens
     */
    fun getInPuckGens(): Boolean {
        return inPuckGens
    }

    /**
     * Sets the in puck mode flag
     */
    fun setInPuckGens(value: Boolean) {
        // Kept only in memory, unlike the two stages, so a new process always starts with false.
        inPuckGens = value
    }
}
