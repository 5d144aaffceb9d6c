/*
 * Holds metadata for one sensor, all set through the single constructor. Only serialNumber,
 * deviceAddress and wearDuration can be read from outside, and their setters are private. The
 * other fields are private and have no accessors in this class.
 */
package com.renlalio.trident.app.alarms

import java.time.ZonedDateTime

open class SensorInfo {
    var serialNumber: String = ""; private set
    var deviceAddress: String = ""; private set
    private var productType = 0
    private var localization = 0
    private var generation = 0
    private var hardwareVersion:  String = ""
    private var softwareVersion:  String = ""

    var wearDuration = 0; private set
    private var currentLifeCount = 0
    private var status = 0
    /**
     * The current-time default is always replaced by the constructor argument.
     */
    private var sensorActivationTimestampUTC: ZonedDateTime = ZonedDateTime.now()
    private var validityTime = 0

    constructor(serialNumber:String, deviceAddress:String,
                productType: Int, localization: Int, generation: Int,
                hardwareVersion: String, softwareVersion: String,
                sensorActivationTimestampUTC: ZonedDateTime,
                wearDuration: Int,
                currentLifeCount: Int, status: Int
    ) {
        this.serialNumber = serialNumber
        this.deviceAddress=deviceAddress
        this.productType = productType
        this.localization = localization
        this.generation = generation
        this.hardwareVersion = hardwareVersion
        this.softwareVersion = softwareVersion
        this.sensorActivationTimestampUTC = sensorActivationTimestampUTC
        this.wearDuration = wearDuration
        this.currentLifeCount = currentLifeCount
        this.status = status
    }
}
