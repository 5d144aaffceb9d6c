/*
 * Builds one upload payload from the pending upload queue. getNewRecordsForUpload reads the
 * unblocked queue rows and splits them by record type. It caps viewed plus historic rows at 1999
 * and loads the matching entities from their repositories. glucoseReadings then sorts the glucose
 * readings into historic, current and live lists according to the LegacyUDO setting.
 * createUDODataUpload calls both, fills device details, capabilities and the measurement log from
 * the results, and returns the payload together with the records it was built from, or (null,
 * null) when the queue has nothing to send.
 */
package com.renlalio.trident.app.upload.UDOWorker

import android.content.Context
import android.os.Build
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarms.upload.UploadRecordSnapshot
import com.renlalio.trident.app.alarms.upload.UploadRecords
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.sensor.GlucoseRepository
import com.renlalio.trident.app.sensor.RealmInitializer.EventType
import com.renlalio.trident.app.alarms.detection.AlarmEventRecorder
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.alarms.detection.SensorEventRepository
import com.renlalio.trident.app.alarms.detection.UploadQueueRepository
import com.renlalio.trident.app.upload.model.Device
import com.renlalio.trident.app.upload.model.DeviceSettingsBuilder
import com.renlalio.trident.app.upload.model.FoodEntryBuilder
import com.renlalio.trident.app.upload.model.GenericEntry
import com.renlalio.trident.app.upload.model.GenericEntryBuilder
import com.renlalio.trident.app.upload.model.GlucoseEntryBuilder
import com.renlalio.trident.app.upload.model.InsulinEntryBuilder
import com.renlalio.trident.app.upload.model.InsulinType
import com.renlalio.trident.app.upload.model.UploadDataConstants
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R

object UDODataUploadFactory {
    private val TAG = UDODataUploadFactory::class.java.name

    /**
     * Returns (historic, viewed, truncated) with the same lists when they total under 2000 rows.
     * Otherwise it merges both lists, sorts them by recordNumber and keeps the first 1999. For
     * example, 1500 viewed plus 800 historic gives 2300 rows, so the 1999 lowest record numbers
     * are kept and re-split by type. Exactly 2000 rows is also cut to 1999.
     */
    private fun getInitialRecords(
        histRecords: List<UploadQueueRecordEntity>,
        viewedRecords: List<UploadQueueRecordEntity>
    ): Triple<List<UploadQueueRecordEntity>, List<UploadQueueRecordEntity>, Boolean>
    {
        // If the remaining upload queue size is over the limit, do not take them all
        var histRecords = histRecords
        var viewedRecords = viewedRecords
        var truncated = false
        // The limit applies only to viewed and historic rows; live and event rows are never
        // counted or cut here.
        if (viewedRecords.size + histRecords.size >= 2000) {
            val truncatedList = (viewedRecords + histRecords).sortedBy{it.recordNumber}.subList(0, 1999)
            // After truncation both lists are ordered by recordNumber, not by the id ordering the
            // caller applied.
            viewedRecords = truncatedList.filter { it.recordType == EventType.VIEWED_READING.name }
            histRecords = truncatedList.filter { it.recordType == EventType.HISTORIC_READING.name }
            // This flag later lets the newest live reading be sent regardless of its age.
            truncated = true
        }
        return Triple(histRecords, viewedRecords, truncated)
    }

    /**
     * Walks the queue once per record type, pulling each type's rows out of a working list and
     * resolving them into entities. It returns null when no unblocked rows exist. Rows whose type
     * matches none of the filters below are left in the working list and are not sent.
     */
    private fun getNewRecordsForUpload(): UploadRecords? {
        // debug messages, built but not logged
        "uploadQueueLimitRecordId::>" + UploadQueueRecordEntity.idLimit
        "UploadQueueRecordManager Records::>" + UploadQueueRepository.allRecords.size
        // Only rows that pass filterUnblocked against the id limit are considered; a mutable copy
        // is taken so the removeAll calls below shrink it type by type.
        val dataInUploadQueue =
            UploadQueueRepository.filterUnblocked(UploadQueueRepository.allRecords, UploadQueueRecordEntity.idLimit).toMutableList()
        "UDO filter Records ::>" + dataInUploadQueue.size
        //if no records are returned from the query do not try to process or upload.
        if (dataInUploadQueue.isEmpty()) {
            return null
        }

        val viewedRecords = dataInUploadQueue.filter { it.recordType == EventType.VIEWED_READING.name }.sortedBy { it.id }
        // Removing each type as it is handled keeps the later filters scanning only the rows that
        // remain.
        dataInUploadQueue.removeAll(viewedRecords)
        val histRecords = dataInUploadQueue.filter { it.recordType == EventType.HISTORIC_READING.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(histRecords)

        // If the upload queue is too large, deal with it
        val (histRecordsToUse, viewedRecordsToUse, truncated) = getInitialRecords(histRecords, viewedRecords)

        // Live rows bypass the 2000-row cap and are handed over whole; glucoseReadings uses only
        // one reading resolved from them.
        val liveRecords = dataInUploadQueue.filter { it.recordType == EventType.CURRENT_READING.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(liveRecords)

        // The triple comes back as (historic, current, live), so viewedReadings here holds
        // glucoseReadings' current list, which stays empty unless LegacyUDO is on.
        val (histReadings, viewedReadings, liveReadings) =
            glucoseReadings(histRecordsToUse, viewedRecordsToUse, liveRecords, truncated)

        var notes = listOf<NotesEntity>()
        val noteRecords = dataInUploadQueue.filter { it.recordType == EventType.NOTE.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(noteRecords)
        if (noteRecords.isNotEmpty()) {
            // Each queue row's recordNumber is narrowed to Int and used as the note id for the
            // repository lookup.
            notes = NoteRepository.getNotesByIdList(noteRecords.map { it.recordNumber.toInt() })
        }

        var alarmDetailEntries = listOf<AlarmDetailEntity>()
        val alarmDetailRecords = dataInUploadQueue.filter { it.recordType == EventType.ALARM_DETAIL.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(alarmDetailRecords)
        if (alarmDetailRecords.isNotEmpty()) {
            alarmDetailEntries = AlarmEventRecorder.findAlarmDetailsByIds(alarmDetailRecords.map { it.recordNumber.toInt() })
        }

        val bleConnectEntries = mutableListOf<AppEventEntity>()
        val bleConnectionRecords = dataInUploadQueue.filter { it.recordType == EventType.BLE_CONNECT.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(bleConnectionRecords)
        if (bleConnectionRecords.isNotEmpty()) {
            bleConnectEntries.addAll(AppEventRepository.getEventsByRecordNumbers(bleConnectionRecords.map { it.recordNumber.toInt() }))
        }

        val alarmSettings = mutableListOf<AppEventEntity>()
        val alarmSettingsRecords = dataInUploadQueue.filter { it.recordType == EventType.ALARM_CONFIG.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(alarmSettingsRecords)
        if (alarmSettingsRecords.isNotEmpty()) {
            alarmSettings.addAll(AppEventRepository.getEventsByRecordNumbers(alarmSettingsRecords.map { it.recordNumber.toInt() }))
        }

        val sensorEntries = mutableListOf<SensorEventEntity>()
        val sensorRecords = dataInUploadQueue.filter { it.recordType == EventType.SENSOR_EVENTS.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(sensorRecords)
        if (sensorRecords.isNotEmpty()) {
            sensorEntries.addAll(SensorEventRepository.getEventsByRecordNumbers(sensorRecords.map { it.recordNumber.toInt() }))
        }
        // SENSOR_ENDED rows resolve through the same sensor event lookup and are appended to
        // sensorEntries, so both sensor types travel in one list.
        val sensorEndedRecords = dataInUploadQueue.filter { it.recordType == EventType.SENSOR_ENDED.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(sensorEndedRecords)
        if (sensorEndedRecords.isNotEmpty()) {
            sensorEntries.addAll(SensorEventRepository.getEventsByRecordNumbers(sensorEndedRecords.map { it.recordNumber.toInt() }))
        }

        val scanErrorRecords = mutableListOf<AppEventEntity>()
        val scanErrors = dataInUploadQueue.filter { it.recordType == EventType.SCAN_ERROR.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(scanErrors)
        if (scanErrors.isNotEmpty()) {
            scanErrorRecords.addAll(AppEventRepository.getEventsByRecordNumbers(scanErrors.map { it.recordNumber.toInt() }))
        }

        val alarmStates = dataInUploadQueue.filter { it.recordType == EventType.ALARM_STATE_CHANGED.name }.sortedBy { it.id }
        dataInUploadQueue.removeAll(alarmStates)
        if (alarmStates.isNotEmpty()) {
            // Alarm state changes are resolved with the same alarm detail lookup and appended to
            // the ALARM_DETAIL results, so both kinds reach the upload as alarm details.
            alarmDetailEntries = alarmDetailEntries + AlarmEventRecorder.findAlarmDetailsByIds(alarmStates.map { it.recordNumber.toInt() })
        }

        // The snapshot keeps the queue rows this upload covers, not the loaded entities. It uses
        // the truncated viewed and historic lists, so rows cut by the cap are not part of it.
        val recordSnapshot = UploadRecordSnapshot(
            viewedRecordsToUse,
            histRecordsToUse,
            liveRecords,
            noteRecords,
            bleConnectionRecords,
            alarmSettingsRecords,
            sensorRecords,
            alarmDetailRecords,
            scanErrors,
            sensorEndedRecords,
            alarmStates
        )
        // Arguments are positional: viewedReadings and histReadings come from the destructured
        // triple above, not directly from the queue rows.
        return UploadRecords(
            viewedReadings,
            histReadings,
            liveReadings,
            notes,
            bleConnectEntries,
            alarmSettings,
            sensorEntries,
            alarmDetailEntries,
            scanErrorRecords,
            recordSnapshot
        )
    }

    /**
     * Resolves queue rows into GlucoseReading lists and returns them as (historic, current, live).
     * LegacyUDO decides which of current and live receives the glucose data, so after the swap
     * below at most one of those two lists is non-empty.
     */
    private fun glucoseReadings(
        historicRecords: List<UploadQueueRecordEntity>,
        currentRecords: List<UploadQueueRecordEntity>,
        liveRecords: List<UploadQueueRecordEntity>,
        truncated: Boolean
    ): Triple<List<GlucoseReading>, MutableList<GlucoseReading>, MutableList<GlucoseReading>> {
        // Send the first live reading if the queue was truncated or it is at most 5 mins old.
        var progressBarLive = mutableListOf<GlucoseReading>()
        if (liveRecords.isNotEmpty()) {
            // Only the first reading the repository returns is used; first() throws if the lookup
            // returns no readings.
            val newLiveReading =
                GlucoseReadingRepository.getReadingsByCompositeKeys(liveRecords.map { it.recordNumber }.toTypedArray()).first()
            val fiveMinutes = 5 * 60 * 1000L
            // For example, a reading taken 4 minutes ago gives 240000 ms, which is within the
            // 300000 ms window, while a 6-minute-old reading is dropped unless the queue was
            // truncated.
            val timeDiff = AppClock.getCurrentTime().time - newLiveReading.timestampUTC.time
            val compositeKey = newLiveReading.compositeKey
            if (truncated || timeDiff <= fiveMinutes) {
                val time = Clock.toZonedDateTime(
                    AppCore.timeOsFunctions.getCurrentTimeZone().id,
                    newLiveReading.timestampUTC
                )
                val resultRange = GlucoseReading.ReadingRange.fromRawValue(newLiveReading.resultRange)
                // The sensor, the trend and the glycemic alarm status are force-unwrapped, so a
                // reading without a sensor or with an unknown raw value throws here.
                val serialNumber = newLiveReading.sensor!!.serialNumber
                val currentGlucose = newLiveReading.currentGlucose
                val trend = GlucoseTrend.fromRawValue(newLiveReading.trend)!!
                // The stored integer flag becomes true only when it equals 1.
                val actionable = newLiveReading.actionable == 1
                val lifeCount = newLiveReading.lifeCount
                val alarmPresentFlag = newLiveReading.alarmPresentFlag
                val alarmRemoveFlag = newLiveReading.alarmRemoveFlag
                val alarmEpisodeFlag = newLiveReading.alarmEpisodeFlag
                val glycemicAlarmStatus = GlycemicAlarmStatus.fromRawValue(newLiveReading.glycemicAlarmStatus)!!
                val uncappedGlucose = newLiveReading.uncappedGlucose
                val historicGlucose = newLiveReading.historicGlucose
                val viewed = newLiveReading.viewed
                val extendedUDOflag = newLiveReading.extendedUDOflag
                // The reading is rebuilt field by field with the local time zone's zoned time in
                // place of the stored UTC timestamp.
                progressBarLive.add(
                    GlucoseReading(
                        compositeKey,
                        serialNumber,
                        time,
                        currentGlucose,
                        true,
                        trend,
                        actionable,
                        lifeCount,
                        alarmPresentFlag,
                        alarmRemoveFlag,
                        alarmEpisodeFlag,
                        glycemicAlarmStatus,
                        uncappedGlucose,
                        historicGlucose,
                        viewed,
                        extendedUDOflag,
                        resultRange,
                        false
                    )
                )
            }
        } // end if live records not empty

        // The stored value is turned into text and parsed, so anything other than "true" in any
        // letter case counts as false.
        val useLegacyUdo = AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.LegacyUDO.toString()
        ).toString().toBoolean()
        var currentReadings = mutableListOf<GlucoseReading>()
        if (currentRecords.isNotEmpty()) {
            // Readings the repository cannot resolve come back as null and are dropped.
            currentReadings = GlucoseRepository().getCurrentReadingsByRecords(currentRecords.map { it.recordNumber }).filterNotNull().toMutableList()
        }
        // In legacy mode the live reading joins the current list and the live list is emptied.
        // Otherwise the current readings move into the live list and the current list is emptied.
        if (useLegacyUdo) {
            currentReadings.addAll(progressBarLive)
            // If we are using the Legacy way, clear out the progressBar array.
            progressBarLive = mutableListOf<GlucoseReading>()
        } else {
            // Otherwise, lump the current records in with the live ones
            progressBarLive.addAll(currentReadings)
            currentReadings = mutableListOf<GlucoseReading>()
        }

        var historicReadings = listOf<GlucoseReading>()
        if (historicRecords.isNotEmpty()) {
            // Historic rows are matched to readings through their life count.
            historicReadings = GlucoseRepository.getInstance()
                .getReadingByLifeCountRecords(historicRecords.map { it.recordNumber }).filterNotNull()
            if (useLegacyUdo) {
                // Send only the historical marks
                historicReadings =
                    historicReadings.filter { reading -> reading.lifeCount % 15 == 0 }
            }
        }
        return Triple(historicReadings, currentReadings, progressBarLive)
    }

    /**
     * Returns (null, null) when the queue yields nothing. Otherwise it returns the filled payload
     * and the UploadRecords it came from, which carry the snapshot of the queue rows used.
     */
    fun createUDODataUpload(context: Context): Pair<UDODataUpload?, UploadRecords?> {
        // a new FoodEntryBuilder for this upload
        val foodEntryBuilder = FoodEntryBuilder()
        val recordsToSend = getNewRecordsForUpload() ?: return Pair(null, null)

        val udoDataUpload = UDODataUpload()

        // Device identity comes from the app package name, the Android Build fields and
        // DeviceInfo's device id.
        udoDataUpload.device = Device(
            context.packageName,
            Build.MODEL,
            Build.VERSION.SDK_INT.toString(),
            DeviceInfo.getDeviceId(),
            UploadDataConstants.OS_TYPE.rawValue,
            Build.MANUFACTURER
        )
        udoDataUpload.deviceSettings = DeviceSettingsBuilder.createDeviceSettings(context)
        // The capability list is read from a string-array resource bundled with the app.
        udoDataUpload.capabilities =
            context.resources.getStringArray(R.array.numera_upload_capabilities).toMutableList()

        // Add the historic records to the scheduledContinuousGlucoseEntries.
        val distinctHistoricReadings = recordsToSend.getHistoricReadings()
            .distinctBy { it.lifeCount }
        udoDataUpload.scheduledContinuousGlucoseEntries
            .addAll(GlucoseEntryBuilder.createScheduledGlucoseEntries(distinctHistoricReadings))

        // Add the viewed records to the unscheduled entries
        val distinctCurrentReadings = recordsToSend.getCurrentReadings()
            .distinctBy { it.lifeCount }
        udoDataUpload.unscheduledContinuousGlucoseEntries
            .addAll(
                GlucoseEntryBuilder.createUnscheduledGlucoseEntries(
                    distinctCurrentReadings
                )
            )

        // The notes carried in the records are fetched again from NoteRepository by their ids, and
        // the loop below uses those fresh copies.
        var noteEntries = recordsToSend.getNotes()
        val notesFromQueue = mutableListOf<NotesEntity>()
        if (noteEntries.size > 0) {
            notesFromQueue.addAll(NoteRepository.getNotesByIdList(noteEntries.map { it.id}))
        }

        // Live readings fill currentGlucoseEntries, again keeping only the first reading per
        // lifeCount.
        if (recordsToSend.getLiveReadings().isNotEmpty()) {
            // add the live record
            val liveReadings = recordsToSend.getLiveReadings().distinctBy { it.lifeCount }
            udoDataUpload.measurementLog.currentGlucoseEntries
                .addAll(GlucoseEntryBuilder.createCurrentGlucoseEntries(liveReadings))
        }
        // One note can yield several entries. For example, a note tagged for food and rapid-acting
        // insulin with a comment produces a food entry, an insulin entry and a comment entry.
        for (note in notesFromQueue) {
            if (note.foodTag) {
                val entry = foodEntryBuilder.createFoodEntry(note)
                udoDataUpload.measurementLog.foodEntries.add(entry)
            }
            if (note.slowInsulinTag) {
                val entry = InsulinEntryBuilder.createInsulinEntry(note, InsulinType.LongActing)
                udoDataUpload.measurementLog.insulinEntries.add(entry)
            }
            if (note.fastInsulinTag) {
                val entry = InsulinEntryBuilder.createInsulinEntry(note, InsulinType.RapidActing)
                udoDataUpload.measurementLog.insulinEntries.add(entry)
            }
            if (note.exerciseTag) {
                val entry = GenericEntryBuilder.createExerciseEntry(note)
                udoDataUpload.measurementLog.genericEntries.add(entry)
            }
            // A null comment and an empty comment are both skipped.
            if (note.comment?.isNotEmpty() == true) {
                val entry = GenericEntryBuilder.createCommentEntry(note)
                udoDataUpload.measurementLog.genericEntries.add(entry)
            }
        } // end for notes

        // add on demand alarms
        if (recordsToSend.getCurrentReadings().isNotEmpty() || recordsToSend.getLiveReadings()
                .isNotEmpty()
        ) {
            // Current and live readings are pooled and de-duplicated by lifeCount, so a reading
            // present in both lists is checked for an on-demand alarm only once.
            val allReadings = mutableListOf<GlucoseReading>()
            allReadings.addAll(recordsToSend.getCurrentReadings())
            allReadings.addAll(recordsToSend.getLiveReadings())
            // Remove any duplicates
            val distinctReadings = allReadings.distinctBy { it.lifeCount }
            for (reading in distinctReadings) {
                val onDemandAlarmEntry = GenericEntryBuilder.createOnDemandAlarm(reading)
                // The builder returns null when a reading yields no on-demand alarm entry, and
                // those readings add nothing.
                if (onDemandAlarmEntry != null) {
                    udoDataUpload.measurementLog.genericEntries.add(onDemandAlarmEntry)
                }
            }
        }

        val alarmDetailEntries = recordsToSend.getAlarmDetails()
        if (alarmDetailEntries.isNotEmpty()) {
            for (alarmDetailEntry in
                GenericEntryBuilder.createISFGlucoseAlarmEntry(alarmDetailEntries)) {
                if (alarmDetailEntry != null) {
                    udoDataUpload.measurementLog.genericEntries.add(alarmDetailEntry)
                }
            }
        }


        val bleConnectionEntries = mutableListOf<AppEventEntity>()
        val bleConnectionRecords = recordsToSend.getBleConnectEvents()
        if (bleConnectionRecords.size > 0) {
            // BLE events are looked up again in AppEventRepository using the id of each item in
            // the records, and entries the builder cannot create are skipped.
            bleConnectionEntries.addAll(
                AppEventRepository.getEventsByRecordNumbers(
                    bleConnectionRecords.map { it.id }
                )
            )
            for (connectionEntry in bleConnectionEntries) {
                val entry = GenericEntryBuilder.createBLEConnectionEntry(connectionEntry)
                if (entry != null) {
                    udoDataUpload.measurementLog.genericEntries.add(entry)
                }
            }
        } // if num(bleConnections)>0

        val appErrorEntries = mutableListOf<AppEventEntity>()
        val errorRecords = recordsToSend.getScanErrors()
        if (errorRecords.isNotEmpty()) {
            // Scan errors use the same id lookup, and each resulting app error entry is added
            // without a null check.
            appErrorEntries.addAll(AppEventRepository.getEventsByRecordNumbers(errorRecords.map { it.id }))
            for (appErrorEntry in appErrorEntries) {
                val entry = GenericEntryBuilder.createAppErrorEntry(appErrorEntry)
                udoDataUpload.measurementLog.genericEntries.add(entry)
            }
        }

        val alarmSettingsRecords = recordsToSend.getAlarmConfigEvents()
        val alarmSettingsEntries = mutableListOf<AppEventEntity>()
        if (alarmSettingsRecords.isNotEmpty()) {
            // Alarm configuration events follow the same pattern: look up by id, build an entry,
            // and skip the nulls.
            alarmSettingsEntries.addAll(AppEventRepository.getEventsByRecordNumbers(alarmSettingsRecords.map { it.id }))
            for (alarmSettingEntry in alarmSettingsEntries) {
                val entry = GenericEntryBuilder.createAlarmSettingsEntry(alarmSettingEntry)
                if (entry != null) {
                    udoDataUpload.measurementLog.genericEntries.add(entry)
                }
            }
        }

        val sensorEventEntries = mutableListOf<SensorEventEntity>()
        val sensorEventRecords = recordsToSend.getSensorEvents()
        if (sensorEventRecords.isNotEmpty()) {
            // This list also holds the SENSOR_ENDED events that getNewRecordsForUpload appended to
            // the sensor list.
            sensorEventEntries.addAll(SensorEventRepository.getEventsByRecordNumbers(sensorEventRecords.map { it.id }))
            for (sensorEventEntry in sensorEventEntries) {
                val entry: GenericEntry? =
                    GenericEntryBuilder.createSensorEventEntry(sensorEventEntry)
                if (entry != null) {
                    udoDataUpload.measurementLog.genericEntries.add(entry)
                }
            }
        }

        // The records are returned with the payload so the caller can tell which queue rows this
        // upload covers.
        return Pair(udoDataUpload, recordsToSend)
    }
}
