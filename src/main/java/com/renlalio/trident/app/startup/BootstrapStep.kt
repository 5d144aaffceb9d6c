package com.renlalio.trident.app.startup

/**
 * Starts and stops the foreground MobileManagerService; implemented by Bootstrapper.
 */
interface BootstrapStep {
    fun startForegroundService(sensorActivationEndEventNeeded: Boolean)
    fun stopForegroundService()
}
