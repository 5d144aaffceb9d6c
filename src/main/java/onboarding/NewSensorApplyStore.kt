package onboarding

/**
 * The stages of a new sensor's agreements flow, as PreferenceApplyStore keeps them.
 */
interface NewSensorApplyStore {
    fun setNewSensorApplyStage(value: PreferenceApplyStore.ApplyStage)
    fun getNewSensorApplyStage(): PreferenceApplyStore.ApplyStage
    fun setNewSensorApplyLastStage(value: PreferenceApplyStore.LastApplyStage)
    fun getNewSensorApplyLastStage(): PreferenceApplyStore.LastApplyStage
}
