/*
 * Describes a sensor activation as a value-style event with fifteen fields. It is built either
 * from explicit values or from a stored sensor entity. Equality compares every field, hashCode
 * mixes the same fields in the same order, and toString lists them all. Two events therefore match
 * only when all fifteen values agree, the private ones included.
 */
package com.renlalio.trident.app.events

import com.renlalio.trident.app.entities.SensorEntity
import java.util.Date

/**
 * Only serialNumber, activationDateUTC, wearDuration and warmupDuration are public. The private
 * vars are read here only by equals, hashCode and toString. The entity constructor fills
 * deviceAddress from sensorUID and always passes 0 for validityTime.
 */
class SensorActivatedEvent constructor (val serialNumber: String,
                                        private var deviceAddress: String,
                                        private var productType: Int,
                                        private var localization: Int,
                                        private var generation: Int,
                                        private var hwVersion: String,
                                        private var swVersion: String,
                                        val activationDateUTC: Date,
                                        val wearDuration: Int,
                                        val warmupDuration: Int,
                                        private var currentLifeCount: Int,
                                        private var status: Int,
                                        private var receiverID: Long,
                                        private var validityTime: Int,
                                        private var timerAcceleration: Double) : SensorEvent() {


    //MARK: Initializers
    constructor(sensorEntity: SensorEntity, timerAcceleration: Double)
            : this(sensorEntity.serialNumber,
                        sensorEntity.sensorUID,
                        sensorEntity.productType,
                        sensorEntity.localization,
                        sensorEntity.generation,
                        sensorEntity.hwVersion,
                        sensorEntity.swVersion,
                        sensorEntity.activationDateUTC,
                        sensorEntity.wearDuration,
                        sensorEntity.warmupDuration,
                        sensorEntity.currentLifeCount,
                        sensorEntity.status,
                        sensorEntity.receiverID,
                        0, timerAcceleration) {

    }


    /**
     * The identity check short-circuits first. Anything that is not a SensorActivatedEvent,
     * including null, returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SensorActivatedEvent) return false

        // Checks run in declaration order and stop at the first mismatch. Date.equals compares
        // millisecond values, so activation times must agree to the millisecond.
        if (serialNumber != other.serialNumber) return false
        if (deviceAddress != other.deviceAddress) return false
        if (productType != other.productType) return false
        if (localization != other.localization) return false
        if (generation != other.generation) return false
        if (hwVersion != other.hwVersion) return false
        if (swVersion != other.swVersion) return false
        if (activationDateUTC != other.activationDateUTC) return false
        if (wearDuration != other.wearDuration) return false
        if (warmupDuration != other.warmupDuration) return false
        if (currentLifeCount != other.currentLifeCount) return false
        if (status != other.status) return false
        if (receiverID != other.receiverID) return false
        if (validityTime != other.validityTime) return false
        if (timerAcceleration != other.timerAcceleration) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 before adding the next field's hash, so the
        // result depends on field order, and Int overflow simply wraps. For two fields hashing to
        // 1 and 2, the result is 31 * 1 + 2 = 33.
        var result = serialNumber.hashCode()
        result = 31 * result + deviceAddress.hashCode()
        result = 31 * result + productType.hashCode()
        result = 31 * result + localization.hashCode()
        result = 31 * result + generation.hashCode()
        result = 31 * result + hwVersion.hashCode()
        result = 31 * result + swVersion.hashCode()
        result = 31 * result + activationDateUTC.hashCode()
        result = 31 * result + wearDuration.hashCode()
        result = 31 * result + warmupDuration.hashCode()
        result = 31 * result + currentLifeCount.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + receiverID.hashCode()
        result = 31 * result + validityTime.hashCode()
        result = 31 * result + timerAcceleration.hashCode()
        return result
    }

    override fun toString(): String {
        // The prefix reads DBSensorActivatedEvent rather than the class's own name. The text
        // includes the device address and receiver ID.
        return "DBSensorActivatedEvent(serialNumber=$serialNumber, deviceAddress=$deviceAddress, productType=$productType, localization=$localization, generation=$generation, hwVersion=$hwVersion, swVersion=$swVersion, activationDateUTC=$activationDateUTC, wearDuration=$wearDuration, warmupDuration=$warmupDuration, currentLifeCount=$currentLifeCount, status=$status, receiverID=$receiverID, validityTime=$validityTime, timerAcceleration=$timerAcceleration)"
    }
}
