/*
 * Holds one process-wide help stage that any caller can read or change, starting as Idle.
 */
package com.renlalio.trident.app.help

object HelpStageStore {
    enum class HelpStage { OSCompatibility, Idle }
    var helpStage = HelpStage.Idle
}
