package com.renlalio.trident.app.startup

/**
 * Runs the sensor service (MobileManagerService) in the foreground, as Bootstrapper does.
 */
interface BootstrapStep {
    /**
     * Starts the service when a sensor is running, or whenever sensorActivationEndEventNeeded is
     * false.
     */
    fun startForegroundService(sensorActivationEndEventNeeded: Boolean)

    fun stopForegroundService()

    /**
     * Restarts the service for a sensor that is still running (after boot, or when the app was
     * found stopped). With no active sensor nothing is started.
     */
    fun startService() {
        startForegroundService(true)
    }

    /**
     * Called once a running sensor has been reconnected at startup, to keep its service in the
     * foreground.
     */
    fun start() {
        startService()
    }
}
