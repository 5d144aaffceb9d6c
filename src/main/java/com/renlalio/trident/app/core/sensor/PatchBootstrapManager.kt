/*
 * Runs once per process at startup to work out which startup state to report from the stored
 * active sensor, and reconnects to that sensor for one device type. bootStrap returns a pair of a
 * startup state code and a remaining warm-up value; the isInitialized flag makes every later call
 * return the already-initialized code. For device type 3 it builds connection parameters from the
 * stored sensor and starts the connection. It then posts an activation event on the event bus and
 * starts the Bootstrapper before computing the warm-up.
 */
package com.renlalio.trident.app.core.sensor

import android.content.Context
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3SensorInitParam
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.sensor.SensorEventHandler
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.startup.Bootstrapper
import java.util.Base64

object PatchBootstrapManager {
    private val TAG: String = javaClass.name

    const val STARTUP_STATE_ALREADY_INITIALIZED = 0x0
    const val STARTUP_STATE_NO_PATCH = 0x01
    const val STARTUP_STATE_PATCH_ENDED = 0x02
    const val STARTUP_STATE_PATCH_WARMUP = 0x03
    const val STARTUP_STATE_PATCH_ACTIVE = 0x04

    /**
     * This is set before any sensor lookup, so a call that returns no-patch still marks
     * bootstrapping as done; it is public and mutable, so other code can clear it.
     */
    var isInitialized = false

    fun bootStrap(): Pair<Int, Int> {

        if (isInitialized)
            return Pair(STARTUP_STATE_ALREADY_INITIALIZED, 0)

        isInitialized = true

        val sensor = run {
            SensorRepository.findActiveSensor()?.takeIf { it.isValid }
        }

        if (sensor == null) {
            return Pair(STARTUP_STATE_NO_PATCH, 0)
        }

        // Seconds since activation are the clock seconds minus the activation time's milliseconds
        // divided by 1000; lifeCount is that figure in whole minutes, so 5,430 s gives 90.
        val patchActiveSeconds = AppClock.currentTimeSeconds() - sensor.activationDateUTC.time / 1000
        val lifeCount = (patchActiveSeconds / 60).toInt()

        // Type 4 reports active at once without connecting; any type other than 3 and 4 logs an
        // error and reports no patch.
        when (sensor.deviceType) {
            4 -> {
                return Pair(STARTUP_STATE_PATCH_ACTIVE, 0)
            }
            3 -> {

                val message = "Have active patch ${sensor.sensorUID} " +
                        "with assumedlifeCount $lifeCount (${sensor.activationDateUTC})"

                val params = libre3SensorInitParam().apply {
                    firstConnect = false
                    activationTime = sensor.activationDateUTC
                    blePIN = Base64.getDecoder().decode(sensor.blePIN)
                    serialNumber = sensor.serialNumber
                    lastLifeCountReceived = sensor.currentLifeCount
                    lastHistoricLifeCountReceived = sensor.lastHistoricLifCount
                    lastEventReceived = sensor.lastEvent
                    securityVersion = sensor.securityVersion
                    useBLDirectConnect = true
                    wearDuration = sensor.wearDuration
                    // Missing factory data on the stored sensor sets firstConnect back to true,
                    // overriding the false set above.
                    if (sensor.factoryData == null) {
                        this.firstConnect = true
                    }
                }

                // When a Base64 value is saved in private shared preferences, it is decoded and
                // passed as exportedkAuth; when it is absent, that parameter is left as it is.
                val patchContext: String? =
                TridentMainApplication.instance().getSharedPreferences("Libre3PatchContext", Context.MODE_PRIVATE)
                    .getString("Libre3PatchContext", null)
                if (patchContext != null) {
                    params.exportedkAuth = Base64.getDecoder().decode(patchContext)
                }

                val connected = ServiceAdaptor.getInstance().initiateConnect(
                    3,
                    sensor.sensorUID, "Libre3_Sensor_1", params
                )

                // A null result from initiateConnect reports no patch, so the activation event is
                // not sent and the Bootstrapper is not started.
                if (connected == null) {
                    return Pair(STARTUP_STATE_NO_PATCH, 0)
                } else {
                    SensorEventHandler.reloadTimeZoneChanges(sensor.activationDateUTC)
                }

                val msEvent = MSLibre3DeviceActivatedEvent(
                    sensor.deviceType,
                    sensor.serialNumber,
                    sensor.sensorUID,
                    sensor.productType,
                    sensor.localization, sensor.generation, sensor.fwVersion,
                    sensor.activationDateUTC,
                    sensor.wearDuration, sensor.warmupDuration,
                    sensor.status, sensor.receiverID, 1.0,
                    params.blePIN, sensor.securityVersion, true
                )

                EventBus.getInstance().sendEvent(msEvent)

                Bootstrapper.start()

                // Remaining warm-up is warmupDuration minus lifeCount, so both are treated as the
                // same unit. For example, warmupDuration 60 and lifeCount 45 returns warm-up with
                // 15, while a lifeCount of 60 or more returns active with 0.
                val remainingWarmUpTime = sensor.warmupDuration - lifeCount
                if (remainingWarmUpTime > 0) {
                    return Pair(STARTUP_STATE_PATCH_WARMUP, remainingWarmUpTime)
                } else {
                    return Pair(STARTUP_STATE_PATCH_ACTIVE, 0)
                }
            }
            else -> {
                Logger.error(TAG, "Virtual sensor bootup not supported in this version")
                return Pair(STARTUP_STATE_NO_PATCH, 0)
            }
        }
    }
}
