/*
 * Tracks in memory whether an agreements update is running, starting Idle; isInProgress compares
 * the stage.
 */
package com.renlalio.trident.app.core.alarms.model

object UpdateAgreements {

    enum class UpdateAgreementsStage {
        Idle,
        InProgress
    }

    fun isInProgress(): Boolean {
        return updateAgreementsStage == UpdateAgreementsStage.InProgress
    }

    var updateAgreementsStage = UpdateAgreementsStage.Idle
}
