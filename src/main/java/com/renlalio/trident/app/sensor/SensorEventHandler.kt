/*
 * Turns sensor events from the mobile-service layer and alarm-manager events into stored sensor,
 * glucose-reading and app-event records, and queues upload events for what it stores.
 * registerEvents must be called to install the handlers under one receiver id, and
 * unregisterDbListener removes them again. The handlers share process-wide state: a
 * pending-termination flag set by patch status events, counters that span one run of
 * historical-reading batches until an end, disconnect or error event closes it, and a list of time
 * zone shifts that activation rebuilds and that historical and fast-data readings use for their
 * time zone. Sensor terminations are also announced on sensorTerminationFlow.
 */
package com.renlalio.trident.app.sensor

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.SensorCheckResult
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.SensorState2 as SensorEventType
import com.renlalio.trident.app.events.GlucoseReadingFromEntityEvent
import com.renlalio.trident.app.events.SensorActivatedEvent
import com.renlalio.trident.app.events.SensorLifeCountEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmReset
import com.renlalio.trident.app.frameworks.alarms.events.AMEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndedEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.eventbus.RxEventBus
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3AuthorizationCompleteEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DisconnectEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3EndCurrentSensorEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3EventLogEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3FactoryDataEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3FastDataEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEndEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3PatchStatusEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.alarms.detection.AlarmEventRecorder
import com.renlalio.trident.app.alarms.detection.AlarmType
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.SensorEventRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.realm.executeTransaction
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.isPersisted
import com.renlalio.trident.app.sensorapply.state.SensorApplyStore
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.bitLabel

import io.realm.RealmModel

import java.util.Base64
import java.util.Date

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Held as a Kotlin object, so every handler registered below reads and changes the same single set
 * of counters, flags and time zone shifts for the whole process.
 */
object SensorEventHandler {
    private val TAG = SensorEventHandler::class.java.name

    /**
     * One id covers both registrations in registerEvents and the Rx registration.
     * isDbListenerRegistered checks it, and unregisterDbListener removes the bus receiver filed
     * under it.
     */
    private val RECEIVER_ID_DB_LISTENER = "RECEIVER_ID_DB_LISTENER"

    private var eventBus: EventBus = EventBus.getInstance()
    /**
     * Set to true by a patch status event whose state is 7 or 8, and set to false by any other
     * patch status. It is also cleared after the extra app event is written, either by the
     * event-log branch for event 4011 or by the AMSensorEndedEvent handler, so each pending
     * termination produces that record only once.
     */
    private var patchPendingtermination = false
    /**
     * kHistoricInterval is overwritten on every stored realtime reading with one of these two
     * values, picked by the LegacyUDO setting. It then serves as the modulus that decides whether
     * a historic reading gets uploaded.
     */
    private var kL3UDOHistoricInterval = 5
    private var kLegacyUDOHistoricInterval = 15
    private var kHistoricInterval = 15

    /**
     * Sum of data sizes over all historical batches since the last reset. For example, batches of
     * 10 and 6 readings give 16 when the end event arrives.
     */
    private var historicalReadingCount = 0

    /**
     * -1 means no first life count has been captured yet for the current run of historical
     * batches. captureInitialHistoricalLifeCount only writes to it while it holds this value.
     */
    private var initialHistoricalReadingLifeCount = -1

    /**
     * True from the first historical batch until an end, disconnect or sensor error event. The
     * disconnect and error branch uses it to decide whether it must publish and reset the counters
     * itself.
     */
    private var isHistoricalReadingOngoing = false

    /**
     * With replay 0, a collector that subscribes later never sees earlier terminations. The single
     * extra slot with DROP_OLDEST lets tryEmit return at once, and a slow collector sees only the
     * newest value.
     */
    private val _sensorTerminationFlow = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = 1, // It should be >= 1 to allow tryEmit without suspending
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Read when the object is first used, so Bootstrapper must already hold its preferences by
     * then. The sensor-ended, insertion-fail, replace-sensor and error-termination flags and
     * SENSOR_ENDING_AT are written here.
     */
    private val prefs: SharedPreferences = Bootstrapper.sharedPreferences


    /**
     * Read-only view for collectors. It emits true when a sensor error arrives while a sensor is
     * active, and when a sensor ends on schedule through AMSensorEndedEvent.
     */
    val sensorTerminationFlow: SharedFlow<Boolean> = _sensorTerminationFlow

    /**
     * Picks the storage path by event subtype. A realtime reading returns the new reading. A
     * historical batch stores every entry and returns null. Fast data returns whatever
     * backfillReading gives back, and any other event returns null. When the sensor cannot be
     * found it returns null and stores nothing. Exceptions inside a branch are logged and
     * rethrown, so callers in registerEvents must catch them.
     */
    private fun processGlucoseEvent(event: MSEvent): GlucoseReadingEntity? {
        return when (event) {

            is MSLibre3RealtimeReadingEvent -> {
                // An unknown serial number yields null, so the caller sends no reading event and
                // no uploads.
                val sensorEntity = SensorRepository.findBySerialNumber(event.serialNumber) ?: return null

                val lifeCount = event.lifeCount
                val log = "\nLIFE COUNT: $lifeCount\n"

                try {
                    // Missing enum mappings fall back to NOT_DETERMINED, INVALID and
                    // ALARM_NOT_DETERMINED. rawData is hex-encoded with two lowercase digits per
                    // byte, so bytes 0x0A and 0xFF become "0aff", and a null array becomes an
                    // empty string. When stateMap is present, its element at index 4 is stored,
                    // and otherwise 0.
                    val glucoseReadingEntity = GlucoseReadingRepository.createReading(
                        sensorEntity,
                        event.lifeCount,
                        event.localTime,
                        Clock.defaultTimeZone().id,
                        event.valueMgDl.toDouble(),
                        event.uncappedValueMgDl.toDouble(),
                        0.0,
                        event.resultRange,
                        GlucoseTrend.fromRawValue(event.trend) ?: GlucoseTrend.NOT_DETERMINED,
                        event.rateOfChange.toDouble(),
                        event.dqFlag,
                        0,
                        if (event.isActionable) 1 else 0,
                        SensorCheckResult.fromRawValue(event.sensorCondition) ?: SensorCheckResult.INVALID,
                        0,
                        event.alarmPresentFlag,
                        event.alarmRemoveFlag,
                        event.alarmEpisodeFlag,
                        GlycemicAlarmStatus.fromRawValue(event.glycemicAlarm) ?: GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
                        event.projectedGlucose.toDouble(),
                        event.temperature,
                        event.rawData ?.joinToString("") {"%02x".format(it)} ?: "",
                        event.rssi,
                        false,
                        false,
                        if (event.stateMap != null) event.stateMap[4].toInt() else 0,
                        0.0
                    )

                    // Skip the sensor update while a backfill is in progress
                    if (!event.backFillInProgress) {
                        val save = "addCGMRecordToDatabaseWith MSLibre3RealtimeReadingEvent (sensorEntity != null) sensorEntity.save() " +
                                "sensorEntity.activationDate ${sensorEntity.activationDateUTC} " +
                                "sensorEntity.activationDate.time ${sensorEntity.activationDateUTC.time}"

                        // The life counts are set on the entity in memory first, and the
                        // transaction below then writes them out.
                        sensorEntity.currentLifeCount = event.lifeCount
                        sensorEntity.lastHistoricLifCount = event.historicLifeCount
                        val sensor = sensorEntity
                        // If Realm already manages the entity, its primary key is filled by
                        // reflection only when it is null, using the current maximum plus one, and
                        // then copyToRealmOrUpdate writes it. An unmanaged entity goes through
                        // copyToRealm instead. For example, a stored maximum key of 7 gives 8, and
                        // an empty table gives 0 + 1 = 1. The same block is repeated in the
                        // historical and activation paths.
                        executeTransaction(getDefaultRealm()) { realm ->
                            if ((sensor as RealmModel).isPersisted()) {
                                val primaryKeyFieldName = realm.schema[SensorEntity::class.java.simpleName]?.primaryKey

                                if (primaryKeyFieldName != null) {
                                    val nextId = (realm.where(SensorEntity::class.java).max(primaryKeyFieldName)?.toLong() ?: 0) + 1

                                    val keyName = realm.schema[SensorEntity::class.java.simpleName]?.primaryKey
                                    if (keyName != null) {
                                        // getDeclaredField only finds fields declared on the
                                        // entity's own class, so the key field has to be declared
                                        // there and not on a superclass.
                                        val field = sensor.javaClass.getDeclaredField(keyName)

                                        try {
                                            val fieldAccessibility = field.isAccessible
                                            // Accessibility is turned on only for the read and
                                            // write, and then restored to its earlier value.
                                            field.isAccessible = true

                                            if (field.get(sensor) == null) {
                                                field.set(sensor, nextId)
                                            }
                                            field.isAccessible = fieldAccessibility
                                        } catch (e: IllegalArgumentException) {
                                            // Field.set throws IllegalArgumentException when the
                                            // field cannot take a Long. It is replaced by a
                                            // message that names the key field.
                                            throw IllegalArgumentException(
                                                "Primary key field $keyName must be of type Long to set a primary key automatically"
                                            )
                                        }
                                    }
                                }

                                realm.copyToRealmOrUpdate(sensor)
                            } else {
                                realm.copyToRealm(sensor)
                            }
                        }

                    }

                    val flags = "FLAGS: Presented: ${glucoseReadingEntity.alarmPresentFlag} " +
                            "Episode: ${glucoseReadingEntity.alarmEpisodeFlag} " +
                            "Removed: ${glucoseReadingEntity.alarmRemoveFlag}"

                    glucoseReadingEntity
                } catch (e: Exception) {
                    Logger.error(TAG, "addCGMRecordToDatabaseWith MSLibre3RealtimeReadingEvent (sensorEntity != null) Exception " + e.message)
                    throw e
                }
            }

            is MSLibre3HistoricalReadingEvent -> {

                val historicalReadings = event.data
                val log = "HISTORICAL EVENT: ${historicalReadings.size}"


                try {
                    // The sensor is found by serial number when the event carries one. Without a
                    // serial, the active sensor is used only when the device typeId is 4. In every
                    // other case the method returns null and the batch is dropped.
                    val sensorEntity = (if(event.serialNumber != null){
                        SensorRepository.findBySerialNumber(event.serialNumber)
                    } else if(event.device.typeId == 4) {
                        SensorRepository.findActiveSensor()
                    } else {
                        null
                    }) ?: return null

                    for (historicalReading in historicalReadings) {
                        val str = "\n\n////////////// HISTORICAL LIFECOUNT ${historicalReading.lifeCount} //////////////////\n\n"
                        val utc = "MSLibre3HistoricalReadingEvent lc ${historicalReading.lifeCount} utc ${historicalReading.readingTime} utc.time ${historicalReading.readingTime.time}"
                        // Each reading gets its time zone from timeZoneAt, so activation must have
                        // loaded the shift list first. The reading time is passed as both of the
                        // two time arguments.
                        val entry = GlucoseReadingRepository.saveHistoricReading(
                            sensorEntity,
                            historicalReading.lifeCount,
                            historicalReading.readingTime,
                            historicalReading.readingTime,
                            timeZoneAt(historicalReading.readingTime), historicalReading.valueMgDl.toDouble(),
                            historicalReading.dqFlag)


                        if (!SensorBaseRepository.isSensorActive()) { // only push to server when sensor not active
                            val historicalEvent = LVDataUploadEvent(
                                entry!!.compositeKey,
                                RealmInitializer.EventType.HISTORIC_READING
                            )
                            eventBus.sendEvent(historicalEvent)
                        }
                    }


                    val save = "addCGMRecordToDatabaseWith MSLibre3HistoricalReadingEvent sensorEntity.save() " +
                            "sensorEntity.activationDate ${sensorEntity.activationDateUTC} " +
                            "sensorEntity.activationDate.time ${sensorEntity.activationDateUTC.time}"

                    // last() throws NoSuchElementException on an empty batch, so an empty data
                    // list fails here after the loop has done nothing.
                    sensorEntity.lastHistoricLifCount = historicalReadings.last().lifeCount
                    val sensor = sensorEntity
                    executeTransaction(getDefaultRealm()) { realm ->
                        if ((sensor as RealmModel).isPersisted()) {
                            val primaryKeyFieldName = realm.schema[SensorEntity::class.java.simpleName]?.primaryKey

                            if (primaryKeyFieldName != null) {
                                val nextId = (realm.where(SensorEntity::class.java).max(primaryKeyFieldName)?.toLong() ?: 0) + 1

                                val keyName = realm.schema[SensorEntity::class.java.simpleName]?.primaryKey
                                if (keyName != null) {
                                    val field = sensor.javaClass.getDeclaredField(keyName)

                                    try {
                                        val fieldAccessibility = field.isAccessible
                                        field.isAccessible = true

                                        if (field.get(sensor) == null) {
                                            field.set(sensor, nextId)
                                        }
                                        field.isAccessible = fieldAccessibility
                                    } catch (e: IllegalArgumentException) {
                                        throw IllegalArgumentException(
                                            "Primary key field $keyName must be of type Long to set a primary key automatically"
                                        )
                                    }
                                }
                            }

                            realm.copyToRealmOrUpdate(sensor)
                        } else {
                            realm.copyToRealm(sensor)
                        }
                    }

                    // The historical path returns no reading, so the caller has nothing to
                    // broadcast and only the stored records change.
                    null
                } catch (e: Exception) {
                    Logger.error(TAG, "addCGMRecordToDatabaseWith MSLibre3HistoricalReadingEvent Exception " + e.message)
                    throw e
                }
            }

            is MSLibre3FastDataEvent -> {

                val log = "FAST DATA: Lifecount ${event.lifeCount}"

                try {
                    val sensorEntity = (if(event.serialNumber != null){
                        SensorRepository.findBySerialNumber(event.serialNumber)
                    } else if(event.device.typeId == 4) {
                        SensorRepository.findActiveSensor()
                    } else {
                        null
                    }) ?: return null

                    // Passes the current value and the historic value with their DQ values in a
                    // single call, so one fast-data event can fill in both points. rawData is
                    // hex-encoded as in the realtime path.
                    GlucoseReadingRepository.backfillReading(
                        sensorEntity,
                        event.readingTime,
                        timeZoneAt(event.readingTime),
                        event.lifeCount,
                        event.valueMgDl.toDouble(),
                        event.dqError,
                        event.historicLifeCount,
                        event.historicMgDl.toDouble(),
                        event.historicDQError,
                        event.rawData ?.joinToString("") {"%02x".format(it)} ?: "",
                    )
                } catch (e: Exception) {
                    Logger.error(TAG, "addCGMRecordToDatabaseWith MSLibre3FastDataEvent Exception " + e.message)
                    throw e
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Returns the stored sensor when the serial number is already known, without changing it.
     * Otherwise it builds a new entity from the event with status ACTIVE, a zero id and the BLE
     * pin in standard Base64, and passes it through cloneSensor. Exceptions are logged and
     * rethrown to the activation handler.
     */
    private fun addSensorEntity(event: MSLibre3DeviceActivatedEvent): SensorEntity {
        try {
            val existingEntity = SensorRepository.findBySerialNumber(event.serialNumber)
            if (existingEntity != null) {
                val log = "addSensorEntity (existingEntity != null) existingEntity.activationDateUTC ${existingEntity.activationDateUTC} existingEntity.activationDateUTC.time ${existingEntity.activationDateUTC.time}"
                return existingEntity
            }
            val log = "addSensorEntity event.activationDateUTC ${event.activationDateUTC} " +
                    "activationDateUTC.time ${event.activationDateUTC.time}"


            val newEntity = SensorRepository.cloneSensor(SensorEntity(
                0,
                event.deviceType,
                event.serialNumber,
                event.deviceUID,
                event.productType,
                event.localization,
                event.generation,
                "0",
                "0",
                event.fwVersion,
                event.activationDateUTC,
                blePIN = Base64.getEncoder().encodeToString(event.blePin),
                event.warmupDuration,
                event.wearDuration,
                0,
                0,
                SensorState2.ACTIVE.rawValue,
                event.readerID,
                null,
                event.securityVersion,
                0,
            ))

            return newEntity
        } catch (e: Exception) {
            Logger.error(TAG,"addSensorEntity ERROR: " + e.message)
            throw e
        }
    }

    /**
     * Records an AlarmStateChanged detail with ALARM_NONE for the life count and time of the
     * latest reading, then queues its id for upload. With no stored reading, nothing is recorded
     * or sent. It is called after a sensor ends, so the upload ends on a no-alarm state.
     */
    fun uploadAlarmStateChange(){
        val reading = GlucoseReadingRepository.getLatestReading()
        if(reading != null) {
            var alarmEntry = AlarmEventRecorder.createAlarmDetail(
                reading.lifeCount,
                EventType.AlarmStateChanged.rawValue.toLong(),
                reading.timestampUTC,
                AlarmType.ALARM_NONE.getRawValue(),
                true,
                false,
                false, false, false, false, false, 0,
                reading.alarmRemoveFlag,
                reading.alarmEpisodeFlag
            )

            eventBus.sendEvent(
                LVDataUploadEvent(
                    alarmEntry.id,
                    RealmInitializer.EventType.ALARM_STATE_CHANGED
                )
            )
        }
    }

    fun isPatchPendingTermination(): Boolean {
        return patchPendingtermination
    }

    fun setPatchPendingTermination(patchPendingTermination: Boolean) {
        this.patchPendingtermination = patchPendingTermination
    }

    /**
     * Asks the shared EventBus instance directly, so the answer holds even if eventBus were
     * pointed at another bus.
     */
    fun isDbListenerRegistered(): Boolean {
        return EventBus.getInstance().isReceiverRegistered(RECEIVER_ID_DB_LISTENER)
    }

    /**
     * Installs two handlers under RECEIVER_ID_DB_LISTENER: one for every MSLibre3Event and one for
     * AMEvent. sensorEntity is captured by the first lambda, so it keeps its value from one event
     * to the next. The activation branch assigns it on both of its paths before reading it.
     */
    fun registerEvents() {
        var sensorEntity: SensorEntity? = null
        eventBus.registerEvent(RECEIVER_ID_DB_LISTENER, MSLibre3Event::class.java, false) { event ->
            if (event is MSLibre3DeviceActivatedEvent) {
                "Received MSLibre3DeviceActivatedEvent for ${event.serialNumber}"
                try {
                    // The VitCPuckGen setting is read as a comma list with all whitespace removed,
                    // so " 1, 3" becomes ["1","3"], and the in-puck flag is set when any entry
                    // equals the event's generation. A non-numeric entry throws
                    // NumberFormatException, and the outer catch then skips the rest of
                    // activation.
                    val vit = AppConfig.retrieveConfigurationForKey(
                        AppConfigConstKeys.UserSettingsKeys.VitCPuckGen.toString()
                    ).toString()
                    val vitcGens = vit.replace("\\s".toRegex(), "").split(",")
                    SensorApplyStore.setInPuckGens(
                        vitcGens.any { it.toInt() == event.generation }
                    )

                    // A known serial is reactivated in place. For a new serial, the currently
                    // active sensor is ended first as EXPIRED, a TERMINATED sensor event and an
                    // alarm state change are recorded, and SENSOR_ENDED is queued before the new
                    // sensor is added, so two sensors are never active at once.
                    if (SensorRepository.findBySerialNumber(event.serialNumber) != null) {
                        sensorEntity = SensorRepository.activateSensor(
                            event.serialNumber,
                            event.blePin,
                            event.activationDateUTC,
                            SensorState2.ACTIVE.rawValue
                        )
                    } else {
                        val endedSensor = terminateOldSensor(SensorState2.EXPIRED)
                        if (endedSensor != null) {
                            val sensorEvent = addSensorEvent(
                                endedSensor,
                                SensorEventType.TERMINATED
                            )
                            uploadAlarmStateChange()
                            val lvSensorEvent = LVDataUploadEvent(
                                sensorEvent.id,
                                RealmInitializer.EventType.SENSOR_ENDED
                            )
                            eventBus.sendEvent(lvSensorEvent)

                        }

                        "Going to add sensor ${event.serialNumber}"
                        sensorEntity = addSensorEntity(event)
                    }

                    sensorEntity?.let { sensorEntity ->

                        val currentLifeCount =
                            ((Clock.now().time - event.activationDateUTC.time) / 60000).toInt()

                        val status =
                            if (currentLifeCount >= event.wearDuration) SensorEventType.EXPIRED else SensorEventType.ACTIVATED

                        if (currentLifeCount >= event.wearDuration) {
                            "MSLibre3DeviceActivatedEvent (currentLifeCount >= event.wearDuration) event.status ${event.status}"
                            // An activation that arrives after the wear period has passed is
                            // stored as EXPIRED right away, using the same persist block as the
                            // reading paths.
                            sensorEntity.status = SensorState2.EXPIRED.rawValue
                            executeTransaction(getDefaultRealm()) { realm ->
                                if ((sensorEntity as RealmModel).isPersisted()) {
                                    val primaryKeyFieldName = realm.schema[SensorEntity::class.java.simpleName]?.primaryKey

                                    if (primaryKeyFieldName != null) {
                                        val nextId = (realm.where(SensorEntity::class.java).max(primaryKeyFieldName)?.toLong() ?: 0) + 1

                                        val keyName = realm.schema[SensorEntity::class.java.simpleName]?.primaryKey
                                        if (keyName != null) {
                                            val field = sensorEntity.javaClass.getDeclaredField(keyName)

                                            try {
                                                val fieldAccessibility = field.isAccessible
                                                field.isAccessible = true

                                                if (field.get(sensorEntity) == null) {
                                                    field.set(sensorEntity, nextId)
                                                }
                                                field.isAccessible = fieldAccessibility
                                            } catch (e: IllegalArgumentException) {
                                                throw IllegalArgumentException(
                                                    "Primary key field $keyName must be of type Long to set a primary key automatically"
                                                )
                                            }
                                        }
                                    }

                                    realm.copyToRealmOrUpdate(sensorEntity)
                                } else {
                                    realm.copyToRealm(sensorEntity)
                                }
                            }
                        }

                        // SensorActivatedEvent is sent whenever an entity is present, expired or
                        // not, together with the event's timer acceleration.
                        val dBSensorActivatedEvent =
                            SensorActivatedEvent(sensorEntity, event.timerAcceleration)
                        "subscribeForCGMRecord MSLibre3DeviceActivatedEvent dBSensorActivatedEvent.activationDateUTC ${dBSensorActivatedEvent.activationDateUTC} dBSensorActivatedEvent.activationDateUTC.time ${dBSensorActivatedEvent.activationDateUTC.time}"
                        eventBus.sendEvent(dBSensorActivatedEvent)

                        // Bootstrapped events still broadcast the activation above, but they
                        // create no sensor event record and queue no upload.
                        if (!event.isBootStrappedEvent) {
                            val sensorEvent = addSensorEvent(sensorEntity, status)
                            val lvSensorEvent =
                                LVDataUploadEvent(
                                    sensorEvent.id,
                                    RealmInitializer.EventType.SENSOR_EVENTS
                                )
                            eventBus.sendEvent(lvSensorEvent)

                        }
                    }

                    // Reinit TZ map here
                    reloadTimeZoneChanges(event.activationDateUTC)
                    // Runs after the time zone list is rebuilt, and only when no earlier step in
                    // this branch threw.
                    ServerStatusRepository.uploadSensorDataToServer()
                } catch (e: Exception) {
                    // Any failure in activation is logged and swallowed, so the bus keeps
                    // delivering later events.
                    Logger.error(TAG, "MSLibre3DeviceActivatedEvent deviceActivated exception: " + e.message)
                }
            } else if (event is MSLibre3RealtimeReadingEvent) {
                "Received MSLibre3RealtimeReadingEvent lc ${event.lifeCount} glycemicAlarm ${event.glycemicAlarm} resultRange ${event.resultRange}"
                // Alarm handling runs before the reading is stored and does not depend on it.
                // handleRealtimeAlarm returns false instead of throwing.
                val alarmStateChange = handleRealtimeAlarm(event)
                try {
                    val glucoseReading = processGlucoseEvent(event)
                    if(glucoseReading != null) {
                        val sendMessage = GlucoseReadingFromEntityEvent(glucoseReading)
                        "MSLibre3RealtimeReadingEvent send DBRealtimeReadingEvent ${sendMessage}"
                        eventBus.sendEvent(sendMessage)
                        val legacyUdoValue =
                            AppConfig.retrieveConfigurationForKey(
                                AppConfigConstKeys.UserSettingsKeys.LegacyUDO.toString()
                            ).toString()
                        // String.toBoolean is true only for "true", ignoring case. Any other
                        // value, including a missing setting rendered as text, counts as false.
                        val legacyUdoDeviceValue = legacyUdoValue.toBoolean()
                        // The current reading is queued only when isSensorActive is false, the DQ
                        // flag is 0, the legacy setting is off and the user is not on the home
                        // screen.
                        if ((!SensorBaseRepository.isSensorActive() && ((event).dqFlag == 0)) && (!legacyUdoDeviceValue && !DeviceInfo.isUserOnHomeScreen())) {
                            var currentReadingEvent = LVDataUploadEvent(
                                glucoseReading.compositeKey,
                                RealmInitializer.EventType.CURRENT_READING
                            )
                            eventBus.sendEvent(currentReadingEvent)
                        }

                        // Updates the historic point that this realtime event carries. It returns
                        // null when there is none or when the update fails.
                        var latestReading = updateHistoricGlucose(event)

                        if (latestReading == null) {
                            // Nothing to do
                        } else {
                            kHistoricInterval = if (legacyUdoDeviceValue) {
                                kLegacyUDOHistoricInterval
                            } else {
                                kL3UDOHistoricInterval
                            }
                            // For example, with the non-legacy interval of 5, a historic life
                            // count of 30 (30 % 5 == 0) and a realtime life count of 47 (47 - 30
                            // == 17), plus a historic DQ flag of 0 and isSensorActive false, the
                            // historic reading is queued for upload.
                            if ((latestReading.lifeCount % kHistoricInterval == 0) &&
                                (event.lifeCount - latestReading.lifeCount == 17) &&
                                !SensorBaseRepository.isSensorActive()
                                && event.historicDQFlag == 0
                            ) {
                                eventBus.sendEvent(
                                    LVDataUploadEvent(
                                        latestReading.compositeKey,
                                        RealmInitializer.EventType.HISTORIC_READING
                                    )
                                )
                            }
                        }
                    }

                } catch (e: Exception) {
                    // Exceptions rethrown by processGlucoseEvent end up here, so a failed reading
                    // skips its broadcast and uploads but leaves the listener registered.
                    Logger.error(TAG, "MSLibre3RealtimeReadingEvent Exception " + e.message)
                }

            } else if (event is MSLibre3HistoricalReadingEvent) {

                // Counting happens before storage, so readings from a batch that fails to save are
                // still counted in the totals published at the end.
                isHistoricalReadingOngoing = true
                captureInitialHistoricalLifeCount(event)
                historicalReadingCount += event.data.size

                try {
                    processGlucoseEvent(event)
                } catch (e: Exception) {
                    Logger.error(TAG, "MSLibre3HistoricalReadingEvent Exception " + e.message)
                }
            } else if (event is MSLibre3HistoricalReadingEndEvent) {
                isHistoricalReadingOngoing = false
                // Publishes the first life count and the total count of the run, then resets both.
                // If no batch arrived since the last reset, it sends -1 and 0.
                val lifeCountEvent = SensorLifeCountEvent(initialHistoricalReadingLifeCount, historicalReadingCount)
                eventBus.sendEvent(lifeCountEvent)
                resetInitialHistoricalLifeCount()
                resetHistoricalReadingCount()
            } else if (event is MSLibre3FastDataEvent) {
                try {
                    processGlucoseEvent(event)
                } catch (e: Exception) {
                    Logger.error(TAG, "MSLibre3FastDataEvent addCGMRecordToDatabaseWith Exception " + e.message)
                }
            } else if((event is MSLibre3DisconnectEvent) || (event is MSLibre3SensorErrorEvent)) {

                // A disconnect or sensor error during a historical run closes the run in the same
                // way as the end event, so the counters never carry over into the next run.
                if (isHistoricalReadingOngoing) {
                    isHistoricalReadingOngoing = false
                    val lifeCountEvent = SensorLifeCountEvent(initialHistoricalReadingLifeCount, historicalReadingCount)
                    eventBus.sendEvent(lifeCountEvent)
                    resetInitialHistoricalLifeCount()
                    resetHistoricalReadingCount()
                }

                // Sensor Error event received terminate Sensor
                if (event is MSLibre3SensorErrorEvent) {
                    val sensorId = event.serialNumber
                    val hasActiveSensor = SensorRepository.findActiveSensor() != null
                    "Received MSLibre3SensorErrorEvent triggering sensorTerminated sensorId->$sensorId, hasActiveSensor $hasActiveSensor"
                    val context: Context = TridentMainApplication.getApplication().applicationContext
                    val libre3PatchContext =
                        context.getSharedPreferences("Libre3PatchContext", Context.MODE_PRIVATE)
                    if (libre3PatchContext != null) {
                        val initial = null
                        libre3PatchContext.edit().putString("Libre3PatchContext", initial).apply()
                    }

                    // Everything below runs only while a sensor is active. AMSensorEndedEvent
                    // carries the error code, and handleAmEvent treats code 3 as a failed
                    // insertion and every other code as expiry when that event arrives through the
                    // AMEvent registration.
                    if (hasActiveSensor) {
                        val amSensorEndedEvent = AMSensorEndedEvent(event.errorCode)
                        eventBus.sendEvent(amSensorEndedEvent)

                        // Each listed code leaves exactly one of the four preference flags true,
                        // written synchronously with commit. Code 8 first takes the replace path
                        // and then switches to SENSOR_ERROR_TERMINATION. Codes not listed change
                        // no flags but still emit on the termination flow.
                        when (event.errorCode) {
                            3 -> {
                                // Sensor Insertion failed
                                prefs.edit()
                                    .putBoolean("ALARM_INSERT_FAIL_DETECTION", true)
                                    .putBoolean("ALARM_REPLACE_SENSOR_DETECTION", false)
                                    .putBoolean("SENSOR_ERROR_TERMINATION", false)
                                    .putBoolean("ALARM_SENSOR_ENDED_DETECTION", false)
                                    .commit()

                                // Sent on Bootstrapper.eventBus as a LoggedEvent with code 366 and
                                // type SensorException. It ends up in handleLoggingEvent if that
                                // bus feeds the Rx registration.
                                val logSensorEndIfSuccess =
                                    LoggedEvent("Please check your Sensor. If it is loose from your skin, please remove the Sensor and start a new one. If it is applied properly, try starting the Sensor again", 366, ErrorType.SensorException.rawValue, true)
                                Bootstrapper.eventBus.sendEvent(logSensorEndIfSuccess)
                            }

                            5, 6 -> {
                                // Sensor Ended
                                prefs.edit()
                                    .putBoolean("ALARM_SENSOR_ENDED_DETECTION", true)
                                    .putBoolean("ALARM_REPLACE_SENSOR_DETECTION", false)
                                    .putBoolean("ALARM_INSERT_FAIL_DETECTION", false)
                                    .putBoolean("SENSOR_ERROR_TERMINATION", false)
                                    .commit()
                            }

                            7, 8 -> {
                                // Sensor must be replaced

                                prefs.edit()
                                    .putBoolean("ALARM_REPLACE_SENSOR_DETECTION", true)
                                    .putBoolean("ALARM_INSERT_FAIL_DETECTION", false)
                                    .putBoolean("SENSOR_ERROR_TERMINATION", false)
                                    .putBoolean("ALARM_SENSOR_ENDED_DETECTION", false)
                                    .commit()

                                if (event.errorCode == 8) {
                                    prefs.edit()
                                        .putBoolean("SENSOR_ERROR_TERMINATION", true)
                                        .putBoolean("ALARM_REPLACE_SENSOR_DETECTION", false)
                                        .commit()
                                }
                            }
                        }
                        // tryEmit cannot fail here because of the one-slot DROP_OLDEST buffer.
                        _sensorTerminationFlow.tryEmit(true)

                    }
                }
            } else if (event is MSLibre3EventLogEvent) {
                // The index is stored for the event's serial number here and again for the active
                // sensor below, so both records are updated even when they differ.
                SensorRepository.updateLastEvent(event.serialNumber, event.index)

                val date = AppClock.getCurrentTime().time
                var eventType = event.eventData
                // Only the stored type is remapped. The original eventData is still saved as the
                // description text, and the checks below use the original value.
                if(4001 <= eventType && eventType <= 4999){ // anything in the 4000's is an exception
                    eventType = ErrorType.SensorException.rawValue
                }

                AppEventRepository.createAppEvent(eventType, Date(date), Clock.defaultTimeZone().id, event.toString(), event.eventData.toString(), event.needsDisplay(), event.errorData)

                // Consumes the pending-termination flag. The extra record holds "365, " followed
                // by the labels of the error bits.
                if(isPatchPendingTermination() && (event).eventData == 4011) {
                    val errorBits = bitLabel((event).errorData)

                    AppEventRepository.createAppEvent(eventType, TimeUtils.currentDateTime(AppCore.timeOsFunctions).toDate(), Clock.defaultTimeZone().id, "MSEventLog", "365, $errorBits", true, 365)
                    setPatchPendingTermination(false)
                }

                // Each error code in 4224 through 4235 inclusive is sent to analytics with its
                // error data, its life count and the current time in milliseconds.
                if((event).eventData >= 4224 && (event).eventData <= 4235) {
                    // log sensor auth failures to analytics for each error code
                    val bundle = Bundle().apply {
                        putString("type ", AnalyticsKeys.AuthFailureType.SensorAuthFailure.key)
                        putLong("timestamp ", date)
                        putInt("errorCode ", (event).errorData)
                        putInt("lifeCount ", (event).lifeCount)
                    }
                    ServiceDirectory.INSTANCE.analyticsManager.logEvent(AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key, bundle)
                }

                val sensor = SensorRepository.findActiveSensor()
                if(sensor != null) {
                    SensorRepository.updateLastEvent(sensor.serialNumber, event.index)
                }
            } else if (event is MSLibre3AuthorizationCompleteEvent) {
                // The wrapped key is kept Base64-encoded under the same name that the sensor-error
                // branch later clears.
                val context: Context = TridentMainApplication.getApplication().applicationContext
                val libre3PatchContext =
                    context.getSharedPreferences("Libre3PatchContext", Context.MODE_PRIVATE)
                if (libre3PatchContext != null) {
                    libre3PatchContext.edit().putString("Libre3PatchContext", Base64.getEncoder().encodeToString(event.wrappedkAuth)).apply()
                } else {
                    Logger.error(TAG, "Unable to persist patch context")
                }
            } else if (event is MSLibre3FactoryDataEvent) {
                SensorRepository.saveFactoryData(event.serialNumber, event.factoryData)
            } else if (event is MSLibre3PatchStatusEvent) {
                // Only states 7 and 8 arm the pending-termination flag. Every other patch state
                // disarms it, so the newest patch status decides.
                if(event.patchState == 7 || event.patchState == 8) {
                    setPatchPendingTermination(true)
                } else {
                    setPatchPendingTermination(false)
                }

                // Every patch status is stored as a SensorException app event, whatever its state.
                AppEventRepository.createAppEvent(ErrorType.SensorException.rawValue, TimeUtils.currentDateTime(AppCore.timeOsFunctions).toDate(), Clock.defaultTimeZone().id, event.toString(), event.patchEventData.toString(), event.display, event.patchErrorData)
                "EventLog updated for MSLibre3PatchStatusEvent patchEventData: ${event.patchEventData}"
            } else if (event is MSLibre3EndCurrentSensorEvent) {
                // The core is told to terminate first. The local record is then ended as EXPIRED,
                // with a TERMINATED event, an alarm state change and a SENSOR_ENDED upload, as in
                // the replacement path of activation.
                Bootstrapper.appCore.terminateSensor()

                val sensor = terminateOldSensor(SensorState2.EXPIRED)
                if (sensor != null) {
                    val sensorEvent = addSensorEvent(
                        sensor,
                        SensorEventType.TERMINATED
                    )
                    uploadAlarmStateChange()
                    val lvSensorEvent = LVDataUploadEvent(
                        sensorEvent.id,
                        RealmInitializer.EventType.SENSOR_ENDED
                    )
                    eventBus.sendEvent(lvSensorEvent)
                }
            }
        }

        // Alarm-manager events share the receiver id, so unregisterDbListener removes this handler
        // as well.
        eventBus.registerEvent(RECEIVER_ID_DB_LISTENER, AMEvent::class.java, false) { event ->
            handleAmEvent(event)
        }
    }

    /**
     * endedReason 3 ends the sensor as INSERTION_FAILED and any other reason as EXPIRED.
     * SENSOR_ENDING_AT is reset to 0 with apply before the sensor is ended, so it is reset even
     * when no sensor is active. An early end records TERMINATED. An on-schedule end records
     * EXPIRED, sets the sensor-ended flag and emits on the termination flow. Exceptions are logged
     * and swallowed.
     */
    private fun handleAmEvent(event: Any?) {
        if(event is AMSensorEndedEvent) {
            "registerEvent AMSensorEndedEvent::>${event.getEndedEarly()}"
            try {
                var sensorState = if (event.endedReason == 3) {
                    SensorState2.INSERTION_FAILED
                } else {
                    SensorState2.EXPIRED
                }
                prefs.edit()
                    .putLong("SENSOR_ENDING_AT", 0)
                    .apply()
                val sensor = terminateOldSensor(sensorState)
                if (sensor != null) {
                    var sensorEventState = if(event.getEndedEarly()) SensorEventType.TERMINATED else SensorEventType.EXPIRED

                    if (!event.getEndedEarly()) {
                        prefs.edit()
                            .putBoolean("ALARM_SENSOR_ENDED_DETECTION", true)
                            .commit()
                        _sensorTerminationFlow.tryEmit(true)
                    }

                    val sensorEvent = addSensorEvent(sensor, sensorEventState)
                    eventBus.sendEvent(LVDataUploadEvent(sensorEvent.id, RealmInitializer.EventType.SENSOR_ENDED))
                    uploadAlarmStateChange()

                    // A pending patch termination adds one SensorException record with code 365
                    // and clears the flag, matching the event-log path.
                    if (isPatchPendingTermination()) {
                        AppEventRepository.createAppEvent(ErrorType.SensorException.rawValue, TimeUtils.currentDateTime(AppCore.timeOsFunctions).toDate(), Clock.defaultTimeZone().id, "365", "365", true, 365)
                        setPatchPendingTermination(false)
                    }

                }

            } catch(e: Exception) {
                Logger.error(TAG,"registerEvent AMSensorEndedEvent Exception ${e.message}")
            }
        } else if(event is AMAlarmReset){
            AlarmEventRecorder.onAlarmReset(event)
        }
    }

    /**
     * Code 373 is stored under the name DqEvent with "code,description" as its text. Other codes
     * store the description with the code, and records of type SensorScanUdoLogError are also
     * queued as SCAN_ERROR. Codes 367 and 372 get a second record of type Error, so each of them
     * produces two app events.
     */
    private fun handleLoggingEvent(event: Any?) {
        if (event is LoggedEvent) {
            if (event.eventCode == 373) {
                AppEventRepository.createAppEvent(event.eventType, Date(AppClock.getCurrentTime().time), Clock.defaultTimeZone().id, "DqEvent", event.eventCode.toString() + "," + event.eventDescription, event.display, event.eventCode)
            } else {
                val sensorEvent = AppEventRepository.createAppEvent(event.eventType, Date(AppClock.getCurrentTime().time), Clock.defaultTimeZone().id, event.eventDescription,  event.eventCode.toString(), event.display, event.eventCode)
                if (event.eventType == ErrorType.SensorScanUdoLogError.rawValue) {
                    val lvSensorEvent = LVDataUploadEvent(sensorEvent.id, RealmInitializer.EventType.SCAN_ERROR)
                    Bootstrapper.eventBus.sendEvent(lvSensorEvent)
                }

            }

            if (event.eventCode == 367 || event.eventCode == 372) {
                AppEventRepository.createAppEvent(EventType.Error.rawValue, Date(AppClock.getCurrentTime().time), Clock.defaultTimeZone().id, "SensorException", event.eventCode.toString() + "," + event.eventDescription, event.display, event.eventCode)
            }
            "LoggingEvent received for errorCode ${event.eventCode}"
        }
    }

    /**
     * Ends whichever sensor is active by setting the given state with a value of 0, and returns
     * the updated entity. It returns null when no sensor is active or the update returns nothing.
     * The last-used serial is kept for every state except INSERTION_FAILED. A null state throws at
     * sensorState!! only when an active sensor exists, and the exception is logged and rethrown.
     */
    private fun terminateOldSensor(sensorState: SensorState2?): SensorEntity? {
        try {
            val oldActiveSensor = SensorRepository.findActiveSensor()
            if (oldActiveSensor != null) {
                "terminateOldSensor (oldActiveSensor = ${oldActiveSensor.serialNumber}"
                val expiredSensor = SensorRepository.updateLifeState(oldActiveSensor.serialNumber, sensorState!!, 0)
                if (expiredSensor != null) {
                    if (sensorState != SensorState2.INSERTION_FAILED) {
                        AppCore.updateLastUsedSerial(expiredSensor.serialNumber)
                    }
                    return expiredSensor
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG,"terminateSensor Exception ${e.message}")
            throw e
        }
        return null
    }

    /**
     * Stores an event with the current time and the enum constant's ordinal as a Double, so the
     * third constant becomes 2.0. Callers use the returned id to queue uploads. Failures are
     * logged and rethrown.
     */
    fun addSensorEvent(sensorEntity: SensorEntity, sensorEventType: SensorEventType): SensorEventEntity {
        try {
            "Add Sensor event ${sensorEntity.serialNumber}, ${sensorEventType.rawValue}"
            return SensorEventRepository.createEvent(
                sensorEntity,
                0,
                TimeUtils.currentDateTime(AppCore.timeOsFunctions).toDate(),
                sensorEventType,
                sensorEventType.ordinal.toDouble())
        } catch (e: Exception) {
            Logger.error(TAG, "addCGMRecordToDatabaseWith MSLibre3RealtimeReadingEvent Exception " + e.message)
            throw e
        }
    }



    /**
     * Registers on a newly constructed RxEventBus, not on the eventBus field, so
     * unregisterDbListener does not remove this registration.
     */
    fun registerRxEvents() {
        val eventBus = RxEventBus()
        eventBus.register(RECEIVER_ID_DB_LISTENER, LoggedEvent::class.java, false) { event ->
            handleLoggingEvent(event)
        }
    }


    /**
     * Removes every handler filed under the shared id on the eventBus field: the sensor handler
     * and the alarm-manager handler.
     */
    fun unregisterDbListener() {
        eventBus.unRegisterReceiver(RECEIVER_ID_DB_LISTENER)
    }

    /**
     * Exceptions from the alarm recorder are logged and turned into false, so a failure there
     * never stops the reading from being stored.
     */
    private fun handleRealtimeAlarm(event: MSLibre3RealtimeReadingEvent): Boolean{
        try {
            return AlarmEventRecorder.onRealtimeReading(event)
        } catch (e: Exception) {
            Logger.error(TAG, e.message)
            return false
        }
    }

    /**
     * A historicLifeCount of 0 means the event carries no historic point, and the method returns
     * null. An unknown serial also returns null. Unlike processGlucoseEvent, update failures are
     * logged and turned into null instead of being rethrown, so the realtime handler simply skips
     * the historic upload check.
     */
    private fun updateHistoricGlucose(event: MSEvent?): GlucoseReadingEntity? {
        var updated: GlucoseReadingEntity?  = null
        if (event is MSLibre3RealtimeReadingEvent) {
            if (event.historicLifeCount == 0) {
                return null
            }

            val sensorEntity = SensorRepository.findBySerialNumber((event as MSLibre3RealtimeReadingEvent).serialNumber) ?: return null
            try {
                "updateHistoricGlucose MSLibre3RealtimeReadingEvent lc ${event.historicLifeCount} mgdl ${event.historicValueMgDl.toDouble()} uncappedHist ${event.uncappedHistoricValueMgDl.toDouble()} dq ${event.historicDQFlag}"
                updated = GlucoseReadingRepository.updateHistoricReading(
                    sensorEntity,
                    event.historicLifeCount,
                    event.historicValueMgDl.toDouble(),
                    event.historicDQFlag,
                    event.uncappedHistoricValueMgDl.toDouble()
                )
                return updated
            } catch (e: Exception) {
                Logger.error(TAG, "updateHistoricGlucose MSLibre3RealtimeReadingEvent GlucoseDataManager.updateHistoricGlucose Exception " + e.message )
            }
        }
        return null
    }

    /**
     * Replaces the shift list with every app event of code 46 since activation, in the order the
     * repository returns them. Shifts added before this call are discarded unless they were stored
     * with that code after the activation time.
     */
    fun reloadTimeZoneChanges(activationTime: Date) {
        val events = AppEventRepository.getEventsByErrorCodeSince(46, activationTime)
        tzChanges = ArrayList()
        for (e in events) {
            tzChanges.add(TZShift(e.timestampUTC, e.timeZone))
            "TZ record ${e.timestampUTC} --> ${e.timeZone}"
        }

        "TZ ${events.size} record(s) found for date $activationTime"
    }

    /**
     * Prepends the shift and saves it as an app event with code 46, so a later
     * reloadTimeZoneChanges finds it again.
     */
    fun addTimeZoneChange(localTime: Date, tzCode: String) {
        tzChanges.add(0, TZShift(localTime, tzCode))
        AppEventRepository.createAppEvent(EventType.AppException.rawValue, localTime, tzCode, "", "", false, 46)
        "TZShift $localTime --> $tzCode"
    }

    /**
     * Walks the list from the front, newest first, and takes each shift's zone until it reaches a
     * shift at or before the date. For example, with shifts [12:00 "B", 08:00 "A"], 10:00 gives
     * "B", 07:00 gives "A", and 13:00 keeps the device default. An empty list always gives the
     * default zone.
     */
    private fun timeZoneAt(date: Date): String {
        var tz = Clock.defaultTimeZone().id
        for (change in tzChanges ) {
            if (date >= change.utcTime) {
                break
            } else {
                tz = change.tzone
            }
        }
        return tz
    }

    /**
     * Shared by the three time zone methods above. reloadTimeZoneChanges replaces it wholesale,
     * and addTimeZoneChange inserts at index 0.
     */
    private var tzChanges: MutableList<TZShift> = mutableListOf()

    /**
     * Value type for one time zone shift, equal when both the time and the zone ID match.
     */
    class TZShift(val utcTime: Date, val tzone: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TZShift) return false
            if (utcTime != other.utcTime) return false
            if (tzone != other.tzone) return false

            return true
        }

        // Combines the two fields with the usual factor of 31, so equal shifts hash alike.
        override fun hashCode(): Int {
            var result = utcTime.hashCode()
            result = 31 * result + tzone.hashCode()
            return result
        }

        override fun toString(): String {
            return "TZShift(utcTime=$utcTime, tzone=$tzone)"
        }
    }

    /**
     * Only the first non-empty historical batch after a reset sets the starting life count. A
     * non-historical event or an empty batch leaves the -1 marker in place.
     */
    private fun captureInitialHistoricalLifeCount(event: MSEvent?) {
        if (initialHistoricalReadingLifeCount != -1) {
            return
        } else {
            val historicEvent = event as? MSLibre3HistoricalReadingEvent
            val firstHistoricalReading = historicEvent?.data?.firstOrNull()

            if (historicEvent != null && firstHistoricalReading != null) {
                initialHistoricalReadingLifeCount = firstHistoricalReading.lifeCount
                "Initial Historical reading lifecount set: $initialHistoricalReadingLifeCount"
            }
        }
    }

    /**
     * Puts the -1 marker back, so the next run of historical batches records its own first life
     * count.
     */
    private fun resetInitialHistoricalLifeCount() {
        initialHistoricalReadingLifeCount = -1
    }

    /**
     * Called together with the life-count reset once the run's totals have been published.
     */
    private fun resetHistoricalReadingCount() {
        historicalReadingCount = 0
    }
}
