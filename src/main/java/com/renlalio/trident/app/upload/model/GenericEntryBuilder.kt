/*
 * Converts stored app events, notes, alarm records, glucose readings and sensor events into
 * GenericEntry upload records, each with a genericType string and a Gson JsonObject of extra
 * properties keyed by UploadDataConstants. Each create method works on its own: it picks the type
 * string from the entity's kind, fills the properties, derives a record number through
 * RecordType.transformId or BaseEntryBuilder.generateRecordNumber, and turns epoch milliseconds
 * into ZonedDateTime values. The one piece of shared state is a pair of SharedPreferences keys
 * that the BLE method writes on a disconnect and reads on the next connect, so those two events
 * must be built in the order they happened. Several builders return null when the input's kind has
 * no upload form.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.alarms.detection.AlarmType
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.AlarmsPayload
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.GlucoseSnapshot
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.SensorState2
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.logbook.model.ExerciseIntensity
import com.renlalio.trident.app.upload.UDOWorker.RecordType
import com.renlalio.trident.app.util.DeviceInfo
import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Singleton with no fields of its own; it calls generateRecordNumber through the BaseEntryBuilder
 * name even though it extends that class.
 */
object GenericEntryBuilder : BaseEntryBuilder() {

    // Fills the state flags of an alarm that is not the one being reported.
    private fun handleAlarmStates(
        alarmType: AlarmType,
        properties: JsonObject,
        inEpisode: Boolean,
        isCleared: Boolean,
        isDismissed: Boolean
    ) {
        // IS_PRESENTED and IS_USER_CLEARED are written as the text "false", while isCleared goes
        // in as a JSON boolean, so a reader of the payload sees mixed value types inside one alarm
        // object.
        properties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_PRESENTED.rawValue, "false")
        properties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_CLEARED.rawValue, isCleared)
        properties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, "false")
        // Signal loss has no episode or dismissed flags in this payload, so for that type the
        // inEpisode and isDismissed arguments are ignored and both dismissal flags are forced to
        // "false".
        when (alarmType) {
            AlarmType.ALARM_SIGNAL_LOSS -> {
                properties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_AUTO_DISMISSED.rawValue, "false")
                properties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_USER_DISMISSED.rawValue, "false")
            }
            else -> {
                properties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_IN_EPISODE.rawValue, inEpisode)
                properties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_DISMISSED.rawValue, isDismissed)
            }
        }
    }

    fun createAlarmSettingsEntry(item: AppEventEntity): GenericEntry? {
        // A payload that AlarmsPayload.fromJson cannot turn into an object yields no entry at all,
        // rather than an entry with empty settings.
        val properties = AlarmsPayload.fromJson(item.eventParams) ?: return null

        val extended = JsonObject()
        extended.addProperty(
            UploadDataConstants.ALARM_SETTINGS_LOW_GLUCOSE_THRESHOLD.rawValue,
            properties.lowAlarm.threshold)
        extended.addProperty(
            UploadDataConstants.ALARM_SETTINGS_IS_LOW_GLUCOSE_ENABLED.rawValue,
            properties.lowAlarm.isEnabled)
        extended.addProperty(
            UploadDataConstants.ALARM_SETTINGS_HIGH_GLUCOSE_THRESHOLD.rawValue,
            properties.highAlarm.threshold)
        extended.addProperty(
            UploadDataConstants.ALARM_SETTINGS_IS_HIGH_GLUCOSE_ENABLED.rawValue,
            properties.highAlarm.isEnabled)
        extended.addProperty(
            UploadDataConstants.ALARM_SETTINGS_IS_SIGNAL_LOSS_ALARM_ENABLED.rawValue,
            properties.signalLossAlarm.isEnabled)

        // The ALARM record type is also used by createISFGlucoseAlarmEntry, so the two kinds of
        // alarm entries share the same transformId tag.
        val id = RecordType.transformId(
            item.id,
            RecordType.ALARM.rawValue
        )
        return GenericEntry(
            recordNumber = id,
            isDeleted = false,
            dateString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            timeString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.of(item.timeZone)),
            genericType = UploadDataConstants.GENERIC_ALARM_SETTINGS.rawValue,
            extendedProperties = extended
        )
    }

    fun createAppErrorEntry(item: AppEventEntity): GenericEntry {
        val id = RecordType.transformId(
            item.id,
            RecordType.ERROR.rawValue
        )

        val properties = JsonObject()
        // The error code is the only extended property; nothing else from eventParams is copied.
        properties.addProperty(UploadDataConstants.ERROR_CODE.rawValue, item.eventErrorCode)

        return GenericEntry(
            recordNumber = id,
            isDeleted = false,
            dateString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            timeString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.of(item.timeZone)),
            genericType = UploadDataConstants.GENERIC_ERROR.rawValue,
            extendedProperties = properties,
        )
    }

    fun createBLEConnectionEntry(item: AppEventEntity): GenericEntry? {
        // These start at zero, so a BleConnect with nothing stored from an earlier disconnect
        // reports a linked record number of 0.
        var disconnectedRecordNumber: Long = 0
        var disconnectTime: Long = 0
        var rssiValue: Int = 0
        var status: String? = null

        val properties = JsonObject()

        // Fallback record number used when no sensor is active; generateRecordNumber is called
        // with a life count of -1 and an empty serial.
        var linkedRecordNumber: Long =
            BaseEntryBuilder.generateRecordNumber(-1, "")

        //first check case where there isn't an active sensor
        val reading: GlucoseSnapshot? = AppCore.currentReading
        // With a current reading the link points at that sensor's life count and serial, so both
        // connect and disconnect entries carry the number of whichever sensor is active when the
        // entry is built, not when the event happened.
        if (reading != null) {
            linkedRecordNumber = BaseEntryBuilder.generateRecordNumber(
                reading.lifeCount,
                reading.sensorSerialNumber
            )
        }
        val prefs = DeviceInfo.PrefsHolder()
        val prefsSharedPrefs = prefs.sharedPrefs

        when (item.appEventType) {
            EventType.BleConnect -> {
                disconnectTime = prefsSharedPrefs.getLong("BLE_DISCONNECT_TIME", 0)
                disconnectedRecordNumber = prefsSharedPrefs.getLong("LINKED_BLE_DISCONNECTED_RECORD_NUMBER", 0)

                // Elapsed time is the present clock value minus the stored disconnect time, in the
                // units of currentTimeSeconds; e.g. stored 1000 and now 1090 gives 90. If no
                // disconnect was ever stored, the default 0 makes this the full clock value.
                val timeDisconnected = AppClock.currentTimeSeconds() - disconnectTime

                properties.addProperty(
                    UploadDataConstants.BLUETOOTH_DISCONNECT_TIME.rawValue,
                    timeDisconnected
                )

                properties.addProperty(
                    UploadDataConstants.LINKED_BLE_DISCONNECT_RECORD_NUMBER.rawValue,
                    disconnectedRecordNumber
                )

                // Reconnect entries carry both the elapsed time and the record number saved at
                // disconnect, which ties the pair together in the upload.
                status = UploadDataConstants.GENERIC_BLE_RECONNECT.rawValue
            }

            EventType.BleDisconnect -> {
                status = UploadDataConstants.GENERIC_BLE_DISCONNECT.rawValue

                // Building a disconnect entry has a side effect: it overwrites the stored time and
                // record number, so building the same disconnect twice moves the reference point
                // for the next reconnect. apply() updates the in-memory preferences at once and
                // writes to disk in the background.
                prefsSharedPrefs.edit()
                    .putLong("BLE_DISCONNECT_TIME", AppClock.currentTimeSeconds())
                    .putLong("LINKED_BLE_DISCONNECTED_RECORD_NUMBER", linkedRecordNumber)
                    .apply()
            }

            else -> {}
        }

        // RSSI comes from the latest stored glucose reading, not from the event itself, and stays
        // 0 when the repository has no reading.
        val glucoseEntity: GlucoseReadingEntity? =
            GlucoseReadingRepository.getLatestReading()
        if (glucoseEntity != null) {
            rssiValue = glucoseEntity.rssi
        }
        properties.addProperty(UploadDataConstants.BLUETOOTH_RSSI.rawValue, rssiValue)

        if (status == null) return null

        // The record number is the sensor-derived link, not a transformId of item.id, so every BLE
        // entry for the same active sensor gets the same number.
        return GenericEntry(
            recordNumber = linkedRecordNumber,
            isDeleted = false,
            dateString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            timeString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.of(item.timeZone)),
            genericType = status,
            extendedProperties = properties,
        )
    }

    fun createCommentEntry(item: NotesEntity): GenericEntry {
        val properties = JsonObject()

        // The -1 default never reaches generateRecordNumber: a missing glucoseReading also makes
        // the serial null, and the link is only added when the serial is non-empty.
        val sensorLifeCount: Int = item.glucoseReading?.lifeCount ?: -1
        val sensorSerialNumber: String? = item.glucoseReading?.sensor?.serialNumber

        // A reading whose sensor is missing or has an empty serial gets no link property; the note
        // is still uploaded.
        if (!sensorSerialNumber.isNullOrEmpty()) {
            properties.addProperty(
                UploadDataConstants.LINKED_GLUCOSE_RECORD_NUMBER.rawValue,
                BaseEntryBuilder.generateRecordNumber(
                    sensorLifeCount,
                    sensorSerialNumber
                )
            )
        }

        // A null comment is sent as an empty string, so the TEXT key is always present.
        properties.addProperty(UploadDataConstants.TEXT.rawValue, item.comment ?: "")
        val id = RecordType.transformId(
            item.id,
            RecordType.SMART_TAG.rawValue
        )
        // Unlike the app-event builders, dateString here takes the UTC timestamp in the note's
        // stored zone and timeString takes timestampLocal in the device zone; both timestamps are
        // plain epoch milliseconds.
        return GenericEntry(
            recordNumber = id,
            isDeleted = item.isDeleted,
            dateString = Instant.ofEpochMilli(item.timestampUTC).atZone(ZoneId.of(item.timeZone)),
            timeString = Instant.ofEpochMilli(item.timestampLocal).atZone(ZoneId.systemDefault()),
            genericType = UploadDataConstants.GENERIC_NOTE.rawValue,
            extendedProperties = properties
        )
    }

    fun createExerciseEntry(item: NotesEntity): GenericEntry {
        val properties = JsonObject()

        val sensorLifeCount: Int = item.glucoseReading?.lifeCount ?: -1
        val sensorSerialNumber: String? = item.glucoseReading?.sensor?.serialNumber

        // Same linking rule as createCommentEntry: only a reading with a non-empty sensor serial
        // produces a LINKED_GLUCOSE_RECORD_NUMBER.
        if (!sensorSerialNumber.isNullOrEmpty()) {
            properties.addProperty(
                UploadDataConstants.LINKED_GLUCOSE_RECORD_NUMBER.rawValue,
                BaseEntryBuilder.generateRecordNumber(
                    sensorLifeCount,
                    sensorSerialNumber
                )
            )
        }

        // Any intensity outside the three listed values, null included, is sent as "Unknown"
        // rather than failing the entry.
        val intensity = when (item.exerciseIntensity()) {
            ExerciseIntensity.LOW -> "Low"
            ExerciseIntensity.MEDIUM -> "Medium"
            ExerciseIntensity.HIGH -> "High"
            else -> "Unknown"
        }

        val duration = item.exerciseDurationInMinutes

        properties.addProperty(UploadDataConstants.INTENSITY.rawValue, intensity)
        // Duration is passed through unchanged in minutes; no range check is applied here.
        properties.addProperty(UploadDataConstants.DURATION_IN_MINUTES.rawValue, duration)

        val id = RecordType.transformId(
            item.id,
            RecordType.EXERCISE.rawValue
        )

        return GenericEntry(
            recordNumber = id,
            isDeleted = item.isDeleted,
            dateString = Instant.ofEpochMilli(item.timestampUTC).atZone(ZoneId.of(item.timeZone)),
            timeString = Instant.ofEpochMilli(item.timestampLocal).atZone(ZoneId.systemDefault()),
            genericType = UploadDataConstants.GENERIC_EXERCISE.rawValue,
            extendedProperties = properties
        )
    }

    fun createISFGlucoseAlarmEntry(listAlarms: List<AlarmDetailEntity>): List<GenericEntry> {
        val listGenericEntries: MutableList<GenericEntry> = ArrayList()

        // One entry is produced per input record, in input order; an empty list returns an empty
        // list.
        for (isfAlarm in listAlarms) {
            // Both date and time of the entry come from the alarm's own timestamp.
            val processedDate = isfAlarm.timestampUTC
            val deviceTimeStampDate = AppClock.getCurrentTime()
            val timeStamp = deviceTimeStampDate.time

            // Every entry carries four alarm objects, one per alarm kind: the one named by
            // alarmType is filled from the record's own flags, and the other three are filled by
            // handleAlarmStates so the upload always describes all four alarms.
            val extendedProperties = JsonObject()
            val glucoseAlarmIsfLowProperties = JsonObject()
            val glucoseAlarmIsfHighProperties = JsonObject()
            val glucoseAlarmIsfFixedLowProperties = JsonObject()
            val glucoseAlarmIsfSignalLossProperties = JsonObject()

            // Matching is on the stored raw value; a value that matches none of the five branches
            // leaves all four objects empty, but they are still attached and the entry is still
            // produced.
            when (isfAlarm.alarmType) {
                AlarmType.ALARM_LOW.getRawValue() -> {
                    // Flags of the reported alarm are sent as strings via toString(), e.g.
                    // "true"/"false".
                    glucoseAlarmIsfLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_PRESENTED.rawValue, isfAlarm.isPresented.toString())
                    glucoseAlarmIsfLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_CLEARED.rawValue, isfAlarm.isCleared.toString())
                    glucoseAlarmIsfLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_IN_EPISODE.rawValue, isfAlarm.isInEpisode.toString())
                    glucoseAlarmIsfLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, isfAlarm.isUserCleared.toString())
                    glucoseAlarmIsfLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_DISMISSED.rawValue, isfAlarm.isDismissed.toString())

                    handleAlarmStates(
                        AlarmType.ALARM_FIXED_LOW,
                        glucoseAlarmIsfFixedLowProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_HIGH,
                        glucoseAlarmIsfHighProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_SIGNAL_LOSS,
                        glucoseAlarmIsfSignalLossProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )
                }

                AlarmType.ALARM_FIXED_LOW.getRawValue() -> {
                    glucoseAlarmIsfFixedLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_PRESENTED.rawValue, isfAlarm.isPresented.toString())
                    glucoseAlarmIsfFixedLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_CLEARED.rawValue, isfAlarm.isCleared.toString())
                    glucoseAlarmIsfFixedLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_IN_EPISODE.rawValue, isfAlarm.isInEpisode.toString())
                    glucoseAlarmIsfFixedLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, isfAlarm.isUserCleared.toString())
                    glucoseAlarmIsfFixedLowProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_DISMISSED.rawValue, isfAlarm.isDismissed.toString())

                    // While the fixed low alarm is reported, the low alarm shares its episode and
                    // dismissed state and is marked not cleared; e.g. a record with isInEpisode
                    // true and isDismissed false gives the low object in-episode true, cleared
                    // false, dismissed false.
                    handleAlarmStates(
                        AlarmType.ALARM_LOW,
                        glucoseAlarmIsfLowProperties,
                        isfAlarm.isInEpisode,
                        isCleared = false,
                        isDismissed = isfAlarm.isDismissed
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_HIGH,
                        glucoseAlarmIsfHighProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_SIGNAL_LOSS,
                        glucoseAlarmIsfSignalLossProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )
                }

                AlarmType.ALARM_HIGH.getRawValue() -> {
                    glucoseAlarmIsfHighProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_PRESENTED.rawValue, isfAlarm.isPresented.toString())
                    glucoseAlarmIsfHighProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_CLEARED.rawValue, isfAlarm.isCleared.toString())
                    glucoseAlarmIsfHighProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_IN_EPISODE.rawValue, isfAlarm.isInEpisode.toString())
                    glucoseAlarmIsfHighProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, isfAlarm.isUserCleared.toString())
                    glucoseAlarmIsfHighProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_DISMISSED.rawValue, isfAlarm.isDismissed.toString())

                    handleAlarmStates(
                        AlarmType.ALARM_FIXED_LOW,
                        glucoseAlarmIsfFixedLowProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_LOW,
                        glucoseAlarmIsfLowProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_SIGNAL_LOSS,
                        glucoseAlarmIsfSignalLossProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )
                }

                // The signal-loss object gets auto and user dismissal flags instead of in-episode
                // and dismissed, matching the shape handleAlarmStates builds for that type.
                AlarmType.ALARM_SIGNAL_LOSS.getRawValue() -> {
                    glucoseAlarmIsfSignalLossProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_PRESENTED.rawValue, isfAlarm.isPresented.toString())
                    glucoseAlarmIsfSignalLossProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_CLEARED.rawValue, isfAlarm.isCleared.toString())
                    glucoseAlarmIsfSignalLossProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, isfAlarm.isUserCleared.toString())
                    glucoseAlarmIsfSignalLossProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_AUTO_DISMISSED.rawValue, isfAlarm.isAutoDismissed.toString())
                    glucoseAlarmIsfSignalLossProperties.addProperty(UploadDataConstants.ALARM_ISF_STATE_IS_USER_DISMISSED.rawValue, isfAlarm.isUserDismissed.toString())

                    handleAlarmStates(
                        AlarmType.ALARM_FIXED_LOW,
                        glucoseAlarmIsfFixedLowProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_LOW,
                        glucoseAlarmIsfLowProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_HIGH,
                        glucoseAlarmIsfHighProperties,
                        false,
                        isCleared = true,
                        isDismissed = false
                    )
                }

                // With no active alarm, the record's own episode, cleared and user-dismissed flags
                // are copied to all four objects, and isUserDismissed is passed in as the
                // dismissed flag.
                AlarmType.ALARM_NONE.getRawValue() -> {
                    handleAlarmStates(
                        AlarmType.ALARM_FIXED_LOW,
                        glucoseAlarmIsfFixedLowProperties,
                        isfAlarm.isInEpisode,
                        isfAlarm.isCleared,
                        isfAlarm.isUserDismissed
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_LOW,
                        glucoseAlarmIsfLowProperties,
                        isfAlarm.isInEpisode,
                        isfAlarm.isCleared,
                        isfAlarm.isUserDismissed
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_HIGH,
                        glucoseAlarmIsfHighProperties,
                        isfAlarm.isInEpisode,
                        isfAlarm.isCleared,
                        isfAlarm.isUserDismissed
                    )

                    handleAlarmStates(
                        AlarmType.ALARM_SIGNAL_LOSS,
                        glucoseAlarmIsfSignalLossProperties,
                        isfAlarm.isInEpisode,
                        isfAlarm.isCleared,
                        isfAlarm.isUserDismissed
                    )
                }
            }

            // The four objects are nested under separate keys, so a missing branch shows up as an
            // empty object rather than a missing key.
            extendedProperties.add(UploadDataConstants.ALARM_ISF_LOW_GLUCOSE_ALARM.rawValue, glucoseAlarmIsfLowProperties)
            extendedProperties.add(UploadDataConstants.ALARM_ISF_HIGH_GLUCOSE_ALARM.rawValue, glucoseAlarmIsfHighProperties)
            extendedProperties.add(UploadDataConstants.ALARM_ISF_FIXED_LOW_GLUCOSE_ALARM.rawValue, glucoseAlarmIsfFixedLowProperties)
            extendedProperties.add(UploadDataConstants.ALARM_ISF_SIGNAL_LOSS_ALARM.rawValue, glucoseAlarmIsfSignalLossProperties)

            val id = RecordType.transformId(isfAlarm.id, RecordType.ALARM.rawValue)
            // Both dateString and timeString use the device's current zone, since
            // AlarmDetailEntity supplies no zone here.
            val newGenericEntryDTO = GenericEntry(
                recordNumber = id,
                isDeleted = false,
                dateString = Instant.ofEpochMilli(processedDate.time).atZone(
                    ZoneId.systemDefault()
                ),
                timeString = Instant.ofEpochMilli(processedDate.time).atZone(
                    ZoneId.systemDefault()
                ),
                genericType = UploadDataConstants.GENERIC_ALARM_ISF_GLUCOSE.rawValue,
                extendedProperties = extendedProperties
            )

            listGenericEntries.add(newGenericEntryDTO)
        }

        return listGenericEntries
    }

    fun createOnDemandAlarm(item: GlucoseReading): GenericEntry? {
        // A null status returns null before the when is evaluated. Because this when is used as an
        // expression over the enum with no else, adding a GlycemicAlarmStatus value will stop
        // compilation until it is mapped here.
        val alarm: String = when (item.glycemicAlarmStatus ?: return null) {
            // Undetermined and normal readings are not alarms and produce no entry.
            GlycemicAlarmStatus.ALARM_NOT_DETERMINED -> return null
            GlycemicAlarmStatus.NORMAL_GLUCOSE -> return null
            GlycemicAlarmStatus.LOW_GLUCOSE -> UploadDataConstants.GENERIC_ALARM_LOW.rawValue
            GlycemicAlarmStatus.PROJECTED_LOW_GLUCOSE -> UploadDataConstants.GENERIC_ALARM_PROJECTED_LOW.rawValue
            GlycemicAlarmStatus.PROJECTED_HIGH_GLUCOSE -> UploadDataConstants.GENERIC_ALARM_PROJECTED_HIGH.rawValue
            GlycemicAlarmStatus.HIGH_GLUCOSE -> UploadDataConstants.GENERIC_ALARM_HIGH.rawValue
        }

        val recordNumber = item.lifeCount
        val sensorSerialNumber = item.sensorSerialNumber
        // The record number is built from the reading's life count and sensor serial, the same
        // inputs used for the glucose links in note and exercise entries.
        val id = BaseEntryBuilder.generateRecordNumber(
            recordNumber,
            sensorSerialNumber
        )

        // No extendedProperties argument is passed, so the entry uses whatever default
        // GenericEntry declares.
        return GenericEntry(
            recordNumber = id,
            isDeleted = false,
            dateString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.of(item.timeZone.id)),
            timeString = Instant.ofEpochMilli(item.timestampLocal.time).atZone(ZoneId.systemDefault()),
            genericType = alarm,
        )
    }

    fun createSensorEventEntry(item: SensorEventEntity): GenericEntry? {
        // Expired and terminated sensors share one end type; the extended property set below is
        // what tells them apart.
        val condition: String? = when (item.eventType) {
            SensorState2.ACTIVATED -> UploadDataConstants.GENERIC_SENSOR_START.rawValue
            SensorState2.EXPIRED -> UploadDataConstants.GENERIC_SENSOR_END.rawValue
            SensorState2.TERMINATED -> UploadDataConstants.GENERIC_SENSOR_END.rawValue
            else -> null
        }

        val extendedProperties = JsonObject()
        when (item.eventType) {
            SensorState2.ACTIVATED -> {
                // A missing sensor object sends 0 for each of these four values instead of
                // omitting them.
                extendedProperties.addProperty(UploadDataConstants.SENSOR_PUK_GEN.rawValue, item.sensor?.generation ?: 0)
                extendedProperties.addProperty(UploadDataConstants.SENSOR_WEAR_DURATION.rawValue, item.sensor?.wearDuration ?: 0)
                extendedProperties.addProperty(UploadDataConstants.SENSOR_WARMUP_TIME.rawValue, item.sensor?.warmupDuration ?: 0)
                extendedProperties.addProperty(UploadDataConstants.SENSOR_PRODUCT_TYPE.rawValue, item.sensor?.productType ?: 0)
            }

            SensorState2.EXPIRED -> {
                extendedProperties.addProperty(UploadDataConstants.SENSOR_EXPIRED.rawValue, true)
            }

            SensorState2.TERMINATED -> {
                extendedProperties.addProperty(UploadDataConstants.SENSOR_TERMINATED.rawValue, true)
            }

            else -> {}
        }

        // Properties are built first, but any state other than the three handled ones ends here
        // with null.
        condition ?: return null

        // A missing sensor gives an empty serial, so the number depends on the life count alone
        // together with the empty string.
        val id = BaseEntryBuilder.generateRecordNumber(
            item.lifeCount,
            item.sensor?.serialNumber ?: ""
        )

        // Both the date and the time follow the event timestamp.
        return GenericEntry(
            recordNumber = id,
            isDeleted = false,
            dateString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            timeString = Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            genericType = condition,
            extendedProperties = extendedProperties,
        )
    }
}
