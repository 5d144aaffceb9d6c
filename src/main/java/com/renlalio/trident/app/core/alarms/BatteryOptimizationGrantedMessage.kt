package com.renlalio.trident.app.core.alarms

/**
 * Supplies the message for a granted battery optimization permission.
 */
object BatteryOptimizationGrantedMessage : () -> Any? {
    /**
     * Typed as a supplier, so the text is produced only when invoked.
     */
    override operator fun invoke(): Any {
        return "Permission Granted for BatteryOptimization"
    }
}
