/*
 * Holds the measurement lists and device description for one upload as a single object. Every list
 * property and capabilities read and write the nested UDO held in measurementLog, and device reads
 * and writes a private Header, so changes made through the outer class land directly in those
 * inner objects. deviceSettings is kept on the outer object and belongs to neither the header nor
 * the log. isEmpty looks only at the six measurement lists.
 */
package com.renlalio.trident.app.upload.UDOWorker

import com.renlalio.trident.app.upload.model.Device
import com.renlalio.trident.app.upload.model.DeviceSettings
import com.renlalio.trident.app.upload.model.FoodEntry
import com.renlalio.trident.app.upload.model.GenericEntry
import com.renlalio.trident.app.upload.model.GlucoseEntry
import com.renlalio.trident.app.upload.model.InsulinEntry

class UDODataUpload {
    private val header = Header()
    /**
     * It starts with null capabilities and six new empty lists. Because it is public, callers
     * reach the same lists either through it or through the delegating properties below.
     */
    val measurementLog = UDO(null, mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf())

    var capabilities: MutableList<String>?
        get() = measurementLog.capabilities
        set(value) {
            measurementLog.capabilities = value
        }

    var device: Device?
        get() = header.device
        set(value) {
            // The header is private, so this property is the only way to read or set the device.
            header.device = value
        }

    var deviceSettings: DeviceSettings? = null

    var scheduledContinuousGlucoseEntries: MutableList<GlucoseEntry>
        get() = measurementLog.scheduledContinuousGlucoseEntries
        set(value) {
            // Setters like this one replace the whole list reference inside measurementLog, so a
            // list fetched earlier from the getter is no longer the one the log holds after an
            // assignment.
            measurementLog.scheduledContinuousGlucoseEntries = value
        }

    var unscheduledContinuousGlucoseEntries: MutableList<GlucoseEntry>
        get() = measurementLog.unscheduledContinuousGlucoseEntries
        set(value) {
            measurementLog.unscheduledContinuousGlucoseEntries = value
        }

    var currentGlucoseEntries: MutableList<GlucoseEntry>
        get() = measurementLog.currentGlucoseEntries
        set(value) {
            measurementLog.currentGlucoseEntries = value
        }

    var insulinEntries: MutableList<InsulinEntry>
        get() = measurementLog.insulinEntries
        set(value) {
            measurementLog.insulinEntries = value
        }

    var foodEntries: MutableList<FoodEntry>
        get() = measurementLog.foodEntries
        set(value) {
            measurementLog.foodEntries = value
        }

    var genericEntries: MutableList<GenericEntry>
        get() = measurementLog.genericEntries
        set(value) {
            measurementLog.genericEntries = value
        }

    fun isEmpty(): Boolean {
        // The object counts as empty only when all six lists have no entries. Capabilities, device
        // and deviceSettings are ignored, so an object with a device set but no entries still
        // reports empty.
        return scheduledContinuousGlucoseEntries.isEmpty() && unscheduledContinuousGlucoseEntries.isEmpty() && currentGlucoseEntries.isEmpty() &&
            insulinEntries.isEmpty() && foodEntries.isEmpty() && genericEntries.isEmpty()
    }

    /**
     * The device data element holding the measurement lists to upload.
     */
    data class UDO(
        var capabilities: MutableList<String>?,

        /**
         * GlucoseMeasurement elements of scheduled Continuous Glucose readings.
         */
        var scheduledContinuousGlucoseEntries: MutableList<GlucoseEntry> = mutableListOf(),

        /**
         * GlucoseMeasurement elements of unscheduled Continuous Glucose readings.
         */
        var unscheduledContinuousGlucoseEntries: MutableList<GlucoseEntry> = mutableListOf(),

        /**
         * GlucoseMeasurement elements of Current Glucose readings.
         */
        var currentGlucoseEntries: MutableList<GlucoseEntry> = mutableListOf(),

        /**
         * InsulinMeasurement elements containing insulin doses.
         */
        var insulinEntries: MutableList<InsulinEntry> = mutableListOf(),

        /**
         * FOODMeasurement elements containing food intake.
         */
        var foodEntries: MutableList<FoodEntry> = mutableListOf(),

        /**
         * `GenericEntry` elements of the device.
         */
        var genericEntries: MutableList<GenericEntry> = mutableListOf()
    )

    /**
     * Descriptive information about the device.
     */
    class Header {
        var device: Device? = null
    }
}
