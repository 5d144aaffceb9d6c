/*
 * Supplies a fixed log message string whenever this object is invoked.
 */
package com.renlalio.trident.app.core.alarms

object CheckPatchBootstrapEventMessage : () -> Any? {
    override operator fun invoke(): Any {
        return "TridentMainViewModel checkPatchBootstrapEvent"
    }
}
