/*
 * Keeps the current alarms tour stage in preferences under one key, with an in-memory cache in
 * front of it. The getter reads preferences only while the cache is empty. When nothing is stored,
 * it returns NavigateWelcomeTutorialFragment. The setter updates the cache and preferences
 * together, so the two stay in step.
 */
package com.renlalio.trident.app.alarmstour

import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory

object AlarmsTourManager {
    private const val PREFKEY_ALARMS_TOUR_MANAGER_STAGE = "PREFKEY_ALARMS_TOUR_MANAGER_STAGE"


    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    private val preferences: PreferenceService = serviceDirectory.storageService.preferences

    private var alarmsTourManagerStageCache: AlarmsTourStage? = null

    val alarmsTourManagerStage: AlarmsTourStage
        get() {
            if (alarmsTourManagerStageCache == null) {
                // A stored null leaves the cache empty, so every later access reads preferences
                // again until a stage is set.
                alarmsTourManagerStageCache = preferences.read(PREFKEY_ALARMS_TOUR_MANAGER_STAGE, AlarmsTourStage::class.java, null)
            }
            // The default stage is returned but not cached
            return alarmsTourManagerStageCache ?: AlarmsTourStage.NavigateWelcomeTutorialFragment
        }

    /**
     * Passing null clears the cache, so the next getter call goes back to preferences.
     */
    fun setAlarmsTourManagerStage(alarmsTourManagerStage: AlarmsTourStage?) {
        alarmsTourManagerStageCache = alarmsTourManagerStage
        preferences[PREFKEY_ALARMS_TOUR_MANAGER_STAGE] = alarmsTourManagerStage
    }

    /**
     * NWTF                     -   NavigateWelcomeTutorialFragment
     * NVCT                     -   NavigateVitaminCTutorial
     * NSR                      -   Navigate Sensor Results
     * NGTA                     -   NavigateGlucoseTrendArrow
     * NGNATD                   -   NavigateGlucoseNonActionableTreatmentDecisions
     * NHAT                     -   NavigateHeadPhoneAwareTutorial
     * NPST                     -   NavigatePhoneSettingsTutorial
     *
     */

    enum class AlarmsTourStage{
        NavigateDoNotDisturbFragment,
        NavigateDoNotDisturbEnforcedFragment,
        NavigateGlucoseAlarmsTutorial,
        NavigateGlucoseNonActionableTreatmentDecisions,
        NavigateGlucoseSensorDoesNotMatchTreatmentDecisions,
        NavigateGlucoseTrendArrow,
        NavigateHeadPhoneAwareTutorial,
        NavigatePhoneSettingsTutorial,
        NavigateSensorResults,
        NavigateVitaminCTutorial,
        NavigateWelcomeTutorialFragment
    }

}
