/*
 * Stores and queries sensor records in the default Realm, with most lookups and updates keyed by
 * serial number. Each read opens a realm inside a use block and copies results out with
 * copyFromRealm before it closes, so callers receive detached objects. Update methods change such
 * a copy and write it back with createOrUpdate. The active sensor is derived from the latest
 * sensor event, and the warmup and virtual-sensor checks build on that, while the life-state
 * checks read live sensor state held outside the database.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.core.HexDump
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper

import io.realm.Sort

import java.util.Base64
import java.util.Date

object SensorRepository : BaseRepository() {
    private val endedStates = intArrayOf(SensorState2.ENDED.rawValue, SensorState2.EXPIRED.rawValue)

    fun createSensor(
        deviceType: Int,
        serialNumber: String,
        sensorID: String,
        productType: Int,
        localization: Int,
        generation: Int,
        hwVersion: String,
        swVersion: String,
        fwVersion: String,
        activationDateUTC: Date,
        blePIN: String,
        warmupDuration: Int,
        wearDuration: Int,
        currentLifeCount: Int,
        lastHistoricLifCount: Int,
        status: Int,
        receiverID: Long,
        factoryData: String?,
        securityVersion: Int,
        lastEvent: Int
    ) : SensorEntity {
        // Any failure while building or saving the entity is logged and rethrown, so callers still
        // see the original exception.
        try {
            // The id comes from SequenceRepository.nextSensorId; every other field is taken as
            // passed.
            val sensor = SensorEntity(
                id = SequenceRepository.nextSensorId,
                deviceType = deviceType,
                serialNumber = serialNumber,
                sensorUID = sensorID,
                productType = productType,
                localization = localization,
                generation = generation,
                hwVersion = hwVersion,
                swVersion = swVersion,
                fwVersion = fwVersion,
                activationDateUTC = activationDateUTC,
                blePIN = blePIN,
                warmupDuration = warmupDuration,
                wearDuration = wearDuration,
                currentLifeCount = currentLifeCount,
                lastHistoricLifCount = lastHistoricLifCount,
                status = status,
                receiverID = receiverID,
                factoryData = factoryData,
                securityVersion = securityVersion,
                lastEvent = lastEvent
            )

            // The returned object is the same in-memory instance that was written, not a copy
            // re-read from the database.
            sensor.createOrUpdate()
            return sensor

        } catch (e: Exception) {
            Logger.error(SensorRepository::class.java.simpleName, "ERROR: " + e.message)
            throw e
        }
    }

    fun cloneSensor(sensorEntity: SensorEntity): SensorEntity {
        try {
            // The copy goes through createSensor, so it gets its own id from
            // SequenceRepository.nextSensorId while every other field, serial number included,
            // matches the source entity.
            val clone = createSensor(
                deviceType = sensorEntity.deviceType,
                serialNumber = sensorEntity.serialNumber,
                sensorID = sensorEntity.sensorUID,
                productType = sensorEntity.productType,
                localization = sensorEntity.localization,
                generation = sensorEntity.generation,
                hwVersion = sensorEntity.hwVersion,
                swVersion = sensorEntity.swVersion,
                fwVersion = sensorEntity.fwVersion,
                activationDateUTC = sensorEntity.activationDateUTC,
                blePIN = sensorEntity.blePIN,
                warmupDuration = sensorEntity.warmupDuration,
                wearDuration = sensorEntity.wearDuration,
                currentLifeCount = sensorEntity.currentLifeCount,
                lastHistoricLifCount = sensorEntity.lastHistoricLifCount,
                status = sensorEntity.status,
                receiverID = sensorEntity.receiverID,
                factoryData = sensorEntity.factoryData,
                securityVersion = sensorEntity.securityVersion,
                lastEvent = sensorEntity.lastEvent
            )

            return clone

        } catch (e: Exception) {
            Logger.error(SensorRepository::class.java.simpleName, "ERROR: " + e.message)
            throw e
        }
    }

    /**
     * If the latest sensor event has an event code from 1 to 4,
     * then the sensor associated with that event is the active sensor.
     */
    fun findActiveSensor(): SensorEntity? {
        // With no events at all this is null, and the range test below is then false, so the
        // method returns null.
        var latestSensorEventEntity = SensorEventRepository.getLatestEvent()
        val isInActivePhase = latestSensorEventEntity?.eventCode in 1..4
        if (!isInActivePhase) {
            latestSensorEventEntity = null
        }

        // The sensor is re-read by serial number rather than taken straight from the event, so the
        // result is the detached copy produced by findBySerialNumber.
        val activeSensorEntity = latestSensorEventEntity?.sensor?.serialNumber?.let {
            findBySerialNumber(it)
        }

        return activeSensorEntity
    }

    /**
     * The sort is applied in the query before the limit, so the result holds the at most limit
     * rows with the newest ids, newest id first.
     */
    fun getExpiredSensors(limit: Long): List<SensorEntity> {
        return getDefaultRealm().use { realm ->
            val results = realm.where(SensorEntity::class.java)
                .equalTo("status", SensorState2.EXPIRED.rawValue)
                .sort("id", Sort.DESCENDING)
                .limit(limit)
                .findAll()
            // The copy has to be made inside the use block, because managed Realm results cannot
            // be read once the realm is closed.
            realm.copyFromRealm(results)
        }
    }

    /**
     * Serial numbers are matched exactly, and findFirst takes the first matching row, so a missing
     * serial yields null.
     */
    fun findBySerialNumber(serialNumber: String): SensorEntity? {
        return getDefaultRealm().use { realm ->
            val entity =
                realm.where(SensorEntity::class.java).equalTo("serialNumber", serialNumber)
                    .findFirst()
            // The null check comes before copyFromRealm, so an unknown serial returns null instead
            // of attempting to copy a missing entity.
            if (entity == null) 
                null 
            else 
                realm.copyFromRealm(entity)
        }
    }

    fun getAll(): List<SensorEntity> {
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(realm.where(SensorEntity::class.java).findAll())
        }
    }

    fun isWarmupInProgress(): Boolean {
        var result = false
        // With no active sensor, warmup is reported as not in progress, whatever the live sensor
        // state says.
        val activeSensor = findActiveSensor()
        if (activeSensor == null) {
            return false
        }

        // A virtual sensor has no live state to ask, so warmup is worked out from stored timing.
        // For example, a warmupDuration of 60 minutes gives 3,600,000 ms, and warmup lasts until
        // activation time plus that value.
        if (isVirtualSensor(activeSensor)) {
            val currentTime = AppClock.getCurrentTime()
            val warmDurationMs = activeSensor.warmupDuration * 60 * 1000
            val activationTimeMs = activeSensor.activationDateUTC.time + warmDurationMs
            result = currentTime.time < activationTimeMs
        }
        else {
            // A physical sensor instead relies on the life state reported by the sensor state
            // manager. A null state counts as not warming up.
            val sensorState = Bootstrapper.appCore.sensorStateManger.sensorState
            result = (sensorState?.sensorLifeState == SensorState2.WARMUP)
        }
        return result
    }

    fun isCurrentSensorVirtual(): Boolean {
        val activeSensor = SensorRepository.findActiveSensor()
        // device type 4 marks a virtual sensor
        return activeSensor != null && activeSensor.deviceType == 4
    }

    fun isVirtualSensor(sensor: SensorEntity?): Boolean {
        // A null sensor counts as not virtual, so callers can pass the result of a lookup
        // directly.
        return sensor != null && sensor.deviceType == 4
    }

    fun activateSensor(
        serialNumber: String,
        PIN: ByteArray,
        activationDateUTC: Date,
        status: Int
    ) : SensorEntity? {

        // This is the same serial-number lookup as findBySerialNumber. An unknown serial leaves
        // the database untouched and returns null.
        val sensor = getDefaultRealm().use { realm ->
            val entity =
                realm.where(SensorEntity::class.java).equalTo("serialNumber", serialNumber)
                    .findFirst()
            if (entity == null)
                null
            else
                realm.copyFromRealm(entity)
        }

        // The entity is a detached copy, so these changes reach the database only through createOrUpdate().
        if (sensor != null) {
            // The raw PIN bytes are stored as Base64 text in blePIN.
            val blePinEncodedString = Base64.getEncoder().encodeToString(PIN)
            sensor.blePIN = blePinEncodedString
            sensor.status = status
            sensor.activationDateUTC = activationDateUTC
            sensor.createOrUpdate()
        }

        return sensor
    }



    fun saveFactoryData(serialNumber: String, data: ByteArray) : SensorEntity? {
        // This follows the same pattern as activateSensor: look up a detached copy, change one
        // field, write it back, and return null for an unknown serial.
        val sensor = getDefaultRealm().use { realm ->
            val entity =
                realm.where(SensorEntity::class.java).equalTo("serialNumber", serialNumber)
                    .findFirst()
            if (entity == null)
                null
            else
                realm.copyFromRealm(entity)
        }

        if (sensor != null) {
            // The raw bytes are turned into a string with HexDump.getHexString before storage,
            // because factoryData is a nullable String field.
            sensor?.factoryData = HexDump.getHexString(data)
            sensor.createOrUpdate()
        }

        return sensor
    }

    fun updateLastEvent(serialNumber: String, lastEvent: Int) : SensorEntity? {
        val sensor = getDefaultRealm().use { realm ->
            val entity =
                realm.where(SensorEntity::class.java).equalTo("serialNumber", serialNumber)
                    .findFirst()
            if (entity == null)
                null
            else
                realm.copyFromRealm(entity)
        }

        if (sensor != null) {
            // Only lastEvent changes. Every other field is written back exactly as it was read.
            sensor.lastEvent = lastEvent
            sensor.createOrUpdate()
        }

        return sensor
    }

    fun updateLifeState(serialNumber: String, status: SensorState2, currentLifeCount: Int) : SensorEntity? {

        val sensor = getDefaultRealm().use { realm ->
            val entity =
                realm.where(SensorEntity::class.java).equalTo("serialNumber", serialNumber)
                    .findFirst()
            if (entity == null)
                null
            else
                realm.copyFromRealm(entity)
        }

        if (sensor != null) {
            // The enum's rawValue is what gets stored. These are the same raw codes that
            // getExpiredSensors filters on.
            sensor.status = status.rawValue
            sensor.currentLifeCount = currentLifeCount
            sensor.createOrUpdate()
        }

        return sensor
    }

    fun isSensorStopped() : Boolean {
        // This check reads AppCore.sensorState, not the database record or the state manager used
        // by isWarmupInProgress.
        val sensor = AppCore.sensorState
        var result = false
        // EXPIRED, ENDED and MISSING count as stopped. Any other state, or a null state, gives
        // false.
        when (sensor?.sensorLifeState) {
            SensorState2.EXPIRED, SensorState2.ENDED, SensorState2.MISSING ->
                result = true
            else ->
                result = false
        }

        return result
    }
}
