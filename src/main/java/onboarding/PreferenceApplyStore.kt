/*
 * Keeps two onboarding stage markers for the new-sensor apply flow. Each marker has a memory cache
 * and is written through to preferences on every set. A getter reads preferences only while its
 * cache is null and reports Idle when nothing is stored. The puck flag lives only in memory, so it
 * starts false each time the process starts.
 */
package onboarding

import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory

object PreferenceApplyStore: NewSensorApplyStore {

    /**
     * Holds the first three names of ApplyStage, but it is a separate type stored under its own
     * key.
     */
    enum class LastApplyStage {
        Idle,
        NavigateTermsOfUseNotice,
        NavigatePrivacyNotice
    }

    enum class ApplyStage() {
        Idle,
        NavigateTermsOfUseNotice,
        NavigatePrivacyNotice,
        NavigatePhoneWarningsNotice,
        UpdateComplete,
        WarmUp
    }

    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    /**
     * Resolved once, when the object is first initialised.
     */
    private val preferences = serviceDirectory.storageService.preferences

    private const val PREFKEY_NEW_SENSOR_APPLY_STAGE: String = "PREFKEY_NEW_SENSOR_APPLY_STAGE"
    private const val PREFKEY_NEW_SENSOR_APPLY_LAST_STAGE: String = "PREFKEY_NEW_SENSOR_APPLY_LAST_STAGE"

    private var newSensorApplyStageCache: ApplyStage? = null
    private var newSensorApplyLastStageCache: LastApplyStage? = null
    private var inPuckGens: Boolean = false

    override fun setNewSensorApplyStage(value: ApplyStage) {
        newSensorApplyStageCache = value
        preferences[PREFKEY_NEW_SENSOR_APPLY_STAGE] = value
    }

    override fun getNewSensorApplyStage(): ApplyStage {
        if (newSensorApplyStageCache == null) {
            // If nothing is stored, the cache stays null, so each call reads preferences again
            // until a stage is set.
            newSensorApplyStageCache = preferences.read(PREFKEY_NEW_SENSOR_APPLY_STAGE, ApplyStage::class.java, null)
            if (newSensorApplyStageCache == null) {
                return ApplyStage.Idle
            }
        }
        return newSensorApplyStageCache!!
    }

    override fun setNewSensorApplyLastStage(value: LastApplyStage) {
        newSensorApplyLastStageCache = value
        preferences[PREFKEY_NEW_SENSOR_APPLY_LAST_STAGE] = value
    }

    override fun getNewSensorApplyLastStage(): LastApplyStage {
        if (newSensorApplyLastStageCache == null) {
            // This follows the same lazy load as the current stage: a null read repeats on later
            // calls, and Idle is returned without being cached.
            newSensorApplyLastStageCache = preferences.read(
                PREFKEY_NEW_SENSOR_APPLY_LAST_STAGE, LastApplyStage::class.java,
                null
            )
            if (newSensorApplyLastStageCache == null) {
                return LastApplyStage.Idle
            }
        }
        return newSensorApplyLastStageCache!!
    }

    fun isInPuckGens(): Boolean {
        return inPuckGens
    }

    fun setInPuckGens(inPuckGens: Boolean) {
        this.inPuckGens = inPuckGens
    }
}
