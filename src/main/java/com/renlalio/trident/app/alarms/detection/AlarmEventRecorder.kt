/*
 * Records alarm state changes as AlarmDetailEntity rows in the default Realm and posts an upload
 * event on the event bus for each row written. Realtime readings carry a state map from which one
 * alarm among fixed low, low and high is chosen. Signal loss is handled only through alarm notify
 * events, which read the alarm manager's state map instead. Each handler loads the latest stored
 * row (highest id) and decides whether to write a first row, a row for a changed alarm type, or a
 * row only when the derived flags differ. Every write goes through createAlarmDetail, which takes
 * a fresh id from SequenceRepository, so a change becomes a new row rather than an edit of the
 * previous one.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmReset
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.sensor.RealmInitializer
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.upload.model.BaseEntryBuilder
import com.renlalio.trident.app.util.GlucoseAlarmNotifier
import io.realm.Sort
import java.util.Date
import kotlin.math.abs

/**
 * As a Kotlin object this is initialised on first access, and eventBus is read from Bootstrapper
 * at that moment, so Bootstrapper must already hold its event bus by then.
 */
object AlarmEventRecorder : BaseRepository() {
    private var eventBus: EventBus = Bootstrapper.eventBus
    private val TAG = AlarmEventRecorder::class.java.name

    /**
     * On every event check to see if the new states are different from those in the prior state
     */
    private fun updateExistingAlarm(
        lastState: Int,
        alarmDetail: AlarmDetailEntity,
        notifyEpisodeFlag: Int,
        alarmType: AlarmType,
        readingEvent: MSLibre3RealtimeReadingEvent
    ): AlarmDetailEntity? {
        // The previous row's episode and presented flags choose which branch of the decision below
        // applies.
        val lastIsInEpisode = alarmDetail.isInEpisode
        val lastIsPresented = alarmDetail.isPresented
        var newIsDismissed = false
        var newIsUserCleared = false
        var newIsAutoDismissed = false
        var stateChanged = true
        // The new flags come from the reading's bit fields, interpreted for this alarm type by
        // GlucoseAlarmNotifier.
        val newIsInEpisode = GlucoseAlarmNotifier.isAlarmEnabled(alarmType, readingEvent.alarmEpisodeFlag)
        val newIsCleared = GlucoseAlarmNotifier.isAlarmFlagSetOrNone(alarmType,readingEvent.alarmRemoveFlag)
        val newIsPresented = GlucoseAlarmNotifier.isAlarmActive(alarmType, readingEvent.alarmPresentFlag)

        // lastState is the raw state read from the reading's state map; it sets the user-cleared,
        // dismissed and auto-dismissed flags.
        if (lastState == AlarmState.ALARM_STATE_USER_CLEARED.getRawValue()) {
            newIsUserCleared = true
        }

        // For signal loss, a dismissed or snoozed state does not set the dismissed flag.
        if (alarmType != AlarmType.ALARM_SIGNAL_LOSS) {
            if (lastState == AlarmState.ALARM_STATE_DISMISSED.getRawValue() || lastState == AlarmState.ALARM_STATE_SNOOZED.getRawValue()) {
                newIsDismissed = true
            }
        }

        if (lastState == AlarmState.ALARM_STATE_AUTO_DISMISSED.getRawValue()) {
            newIsAutoDismissed = true
        }

        // A row is written only in these cases. If the previous row was in episode and presented,
        // it is written when the dismissed, user-cleared or cleared flag is set, or when the alarm
        // is still both presented and in episode. Otherwise it is written only when the alarm is
        // now both presented and in episode. Example: the previous row is not in episode and the
        // reading is presented and in episode, so a row is written. The same previous row with the
        // reading not presented writes nothing.
        if (lastIsInEpisode) {
            if (lastIsPresented) {
                if (!newIsDismissed && !newIsUserCleared && !newIsCleared && (!newIsPresented || !newIsInEpisode)) {
                    stateChanged = false
                }
            } else {
                if (!newIsPresented || !newIsInEpisode) {
                    stateChanged = false
                }
            }
        } else {
            if (!newIsPresented || !newIsInEpisode) {
                stateChanged = false
            }
        }

        if (stateChanged) {
            val lifeCount = readingEvent.lifeCount
            val sensor = readingEvent.serialNumber
            // The record number is derived from the reading's lifeCount and serial number. The row
            // is stored with repeatCount 0 and isUserDismissed false.
            val recNum = BaseEntryBuilder.generateRecordNumber(lifeCount, sensor)
            return createAlarmDetail(
                lifeCount,recNum, readingEvent.localTime, alarmType.getRawValue(), newIsCleared, newIsDismissed, newIsInEpisode, newIsPresented, newIsUserCleared,
                false, newIsAutoDismissed, 0,readingEvent.alarmRemoveFlag,readingEvent.alarmEpisodeFlag
            )
        }

        // Null tells onRealtimeReading that nothing was stored, so no upload event is sent.
        return null
    }

    /**
     * Derives the same flags as updateExistingAlarm but applies no comparison, and always returns
     * the row that createAlarmDetail saved.
     */
    private fun createNewAlarm(
        lastState: Int,
        notifyEpisodeFlag: Int,
        alarmType: AlarmType,
        readingEvent: MSLibre3RealtimeReadingEvent
    ): AlarmDetailEntity? {
        var newIsDismissed = false
        var newIsUserCleared = false
        var newIsAutoDismissed = false

        val newIsInEpisode = GlucoseAlarmNotifier.isAlarmEnabled(alarmType, readingEvent.alarmEpisodeFlag)
        val newIsPresented = GlucoseAlarmNotifier.isAlarmActive(alarmType, readingEvent.alarmPresentFlag)
        val newIsCleared = GlucoseAlarmNotifier.isAlarmFlagSetOrNone(alarmType,readingEvent.alarmRemoveFlag)

        if (lastState == AlarmState.ALARM_STATE_USER_CLEARED.getRawValue()) {
            newIsUserCleared = true
        }

        if (alarmType != AlarmType.ALARM_SIGNAL_LOSS) {
            if (lastState == AlarmState.ALARM_STATE_DISMISSED.getRawValue() || lastState == AlarmState.ALARM_STATE_SNOOZED.getRawValue()) {
                newIsDismissed = true
            }
        }

        if (lastState == AlarmState.ALARM_STATE_AUTO_DISMISSED.getRawValue()) {
            newIsAutoDismissed = true
        }
        val lifeCount = readingEvent.lifeCount
        val sensor = readingEvent.serialNumber
        val recNum = BaseEntryBuilder.generateRecordNumber(lifeCount, sensor)

        return createAlarmDetail(
            lifeCount,recNum, readingEvent.localTime, alarmType.getRawValue(), newIsCleared, newIsDismissed, newIsInEpisode, newIsPresented,
            newIsUserCleared, false, newIsAutoDismissed, 0,readingEvent.alarmRemoveFlag,readingEvent.alarmEpisodeFlag
        )
    }

    /**
     * On every event check to see if the new states are different from those in the prior state
     */
    private fun updateSignalLossAlarm(
        lastState: Int,
        lastAlarm: AlarmDetailEntity,
        notifyEpisodeFlag: Int,
        alarmType: AlarmType,
        alarmNotifyEvent: AMAlarmNotifyEvent,
        notifyFlag: Int, alarmPresentFlag:Int
    ): AlarmDetailEntity? {
        // These fields of the previous row are compared below to decide whether anything changed.
        val lastIsCleared = lastAlarm.isCleared
        val lastIsInEpisode = lastAlarm.isInEpisode
        val lastIsPresented = lastAlarm.isPresented
        val lastIsUserCleared = lastAlarm.isUserCleared
        val lastIsAutoDismissed = lastAlarm.isAutoDismissed
        val lastIsUserDismissed = lastAlarm.isUserDismissed
        val lastRepeatCount = lastAlarm.repeatCount

        // The reading's level is what a record stores as its repeat count.
        val alarmNotification = mapReadingToLevel(alarmNotifyEvent.currentReading)
        // The inactive raw state is passed in place of an event flag, so this value does not
        // depend on the notify event.
        val newIsCleared = GlucoseAlarmNotifier.isAlarmFlagSetOrNone(AlarmType.ALARM_SIGNAL_LOSS, AlarmState.ALARM_STATE_INACTIVE.getRawValue())
        val newIsInEpisode = GlucoseAlarmNotifier.isAlarmEnabled(AlarmType.ALARM_SIGNAL_LOSS, notifyEpisodeFlag)
        var newIsPresented = false
        var newIsAutoDismissed = false

        // Presented and auto-dismissed come only from lastState here, with no use of
        // alarmPresentFlag.
        if (lastState == AlarmState.ALARM_STATE_AUTO_DISMISSED.getRawValue()) {
            newIsAutoDismissed = true
        }
        if (lastState == AlarmState.ALARM_STATE_PRESENTED.getRawValue()) {
            newIsPresented = true
        }

        // Nothing is written only when all derived fields match the previous row and that row was
        // neither user cleared nor user dismissed. Example: the previous repeatCount is 2 and the
        // reading is 30.0, giving level 3, so the check fails and a row follows.
        if (newIsCleared == lastIsCleared
            && newIsInEpisode == lastIsInEpisode
            && newIsPresented == lastIsPresented
            && !lastIsUserCleared
            && newIsAutoDismissed == lastIsAutoDismissed
            && !lastIsUserDismissed
            && lastRepeatCount == alarmNotification
        ) {
            return null
        }

        // lifeCount and the sensor uid are taken from the latest glucose reading when one exists.
        // Otherwise the event's lifeCount and the uid "0" are used.
        val latestReading = GlucoseReadingRepository.getLatestReading()
        var lifeCount = alarmNotifyEvent.lifeCount
        var sensorUuid = "0"
        if(latestReading != null)
        {
            val sensor = latestReading.sensor
            lifeCount = latestReading.lifeCount
            if(sensor != null)
                sensorUuid = sensor.sensorUID
        }
        val alarmLevel = mapReadingToLevel(alarmNotifyEvent.currentReading)
        // A reading outside the six mapped values gives level 0, and nothing is recorded even when
        // flags changed.
        if (alarmLevel == 0)
            return null
        // Only this path takes the absolute value of the generated record number.
        val recNum = abs(BaseEntryBuilder.generateRecordNumber(lifeCount, sensorUuid))

        // The level is stored as repeatCount, the remove flag as 0, and the alarm manager's
        // episode flag as the episode flag; isUserCleared and isUserDismissed are always false.
        return createAlarmDetail(
            lifeCount,recNum, alarmNotifyEvent.notifyDate, alarmType.getRawValue(),
            newIsCleared,
            alarmType != AlarmType.ALARM_SIGNAL_LOSS &&
                    (lastState == AlarmState.ALARM_STATE_DISMISSED.getRawValue() || lastState == AlarmState.ALARM_STATE_SNOOZED.getRawValue()),
            newIsInEpisode,
            newIsPresented, false, false,
            newIsAutoDismissed, alarmLevel,0,notifyEpisodeFlag
        )
    }

    /**
     * Writes the first signal-loss row when the table is empty. Presented is set by
     * alarmPresentFlag or by a presented state, and lifeCount always comes from the event.
     */
    private fun createSignalLossAlarm(
        alarmState: Int,
        notifyEpisodeFlag: Int,
        alarmType: AlarmType,
        alarmNotifyEvent: AMAlarmNotifyEvent,
        notifyFlag: Int, alarmPresentFlag: Int
    ): AlarmDetailEntity? {
        val newIsInEpisode = GlucoseAlarmNotifier.isAlarmEnabled(alarmType, notifyEpisodeFlag)
        var newIsPresented = GlucoseAlarmNotifier.isAlarmActive(alarmType, alarmPresentFlag)
        var newIsUserCleared = if (alarmState == AlarmState.ALARM_STATE_USER_CLEARED.getRawValue()) true else false
        var newIsDismissed = alarmType != AlarmType.ALARM_SIGNAL_LOSS &&
                (alarmState == AlarmState.ALARM_STATE_DISMISSED.getRawValue() || alarmState == AlarmState.ALARM_STATE_SNOOZED.getRawValue())
        var newIsAutoDismissed = if (alarmState == AlarmState.ALARM_STATE_AUTO_DISMISSED.getRawValue()) true else false
        if (alarmState == AlarmState.ALARM_STATE_PRESENTED.getRawValue()) {
            newIsPresented = true
        }

        val lifeCount = alarmNotifyEvent.lifeCount

        val latestReading = GlucoseReadingRepository.getLatestReading()

        // Only the sensor uid is taken from the latest glucose reading, falling back to "0".
        val sensor = if(latestReading != null) latestReading.sensor else null
        var sensorUid = "0"
        if(sensor != null)
            sensorUid = sensor.sensorUID

        // As in updateSignalLossAlarm, level 0 means no row.
        val alarmLevel = mapReadingToLevel(alarmNotifyEvent.currentReading)
        if (alarmLevel == 0)
            return null

        val recNum = BaseEntryBuilder.generateRecordNumber(lifeCount, sensorUid)

        return createAlarmDetail(
            lifeCount, recNum,alarmNotifyEvent.notifyDate, alarmType.getRawValue(), false,
            newIsDismissed,
            newIsInEpisode,
            newIsPresented, newIsUserCleared, false,
            newIsAutoDismissed, alarmLevel,0,notifyEpisodeFlag
        )
    }

    /**
     * Create and save an alarm detail record to realm.
     * A record number of -1 falls back to the new record's id.
     */
    fun createAlarmDetail(
        lifeCount: Int,
        recordNumber: Long,
        timestampUTC: Date,
        alarmType: Int,
        isCleared: Boolean,
        isDismissed: Boolean,
        isInEpisode: Boolean,
        isPresented: Boolean,
        isUserCleared: Boolean,
        isUserDismissed: Boolean,
        isAutoDismissed: Boolean,
        repeatCount: Int,
        alarmRemoveFlag: Int,
        alarmEpisodeFlag: Int
    ): AlarmDetailEntity {
        // Each call consumes a new id, so rows are appended rather than overwritten. Example: id
        // 57 with recordNumber -1 stores record number 57, while recordNumber 0 is stored as 0.
        val id: Int = SequenceRepository.nextAlarmDetailId
        val alarmDetailEntity = AlarmDetailEntity(
            id,lifeCount, recordNumber.takeIf { it != -1L } ?: id.toLong(), timestampUTC, alarmType, isCleared, isDismissed, isInEpisode,
            isPresented, isUserCleared, isUserDismissed, isAutoDismissed,
             repeatCount, alarmRemoveFlag,alarmEpisodeFlag
        )

        // The row is persisted before returning, so callers can send its id for upload right away.
        alarmDetailEntity.createOrUpdate()
        return alarmDetailEntity
    }

    /**
     * Find existing alarm details by ids
     */
    fun findAlarmDetailsByIds(recordNumbers: List<Int>): List<AlarmDetailEntity> {
        // copyFromRealm detaches the results so they stay usable after use closes the realm; an
        // empty id list yields an empty list.
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(
                realm.where(AlarmDetailEntity::class.java)
                    .`in`("id", recordNumbers.toTypedArray())
                    .findAll()
            )
        }
    }

    /**
     * Get all the alarm detail records
     */
    fun getAllAlarmDetails(): List<AlarmDetailEntity> {
        // Copies the whole table out of the realm, so the cost grows with the number of stored
        // rows.
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(
                realm.where(AlarmDetailEntity::class.java)
                    .findAll()
            )
        }
    }

    /**
     * Get the latest alarm detail, the one with the highest id. Returns null if table is empty
     */
    fun getLatestAlarmDetail(): AlarmDetailEntity? {
        // Ids come from a rising sequence, so the highest id is the latest record. It is copied
        // before the realm is closed.
        return getDefaultRealm().use { realm ->
            val items =
                realm.where(AlarmDetailEntity::class.java)
                    .sort("id", Sort.DESCENDING)
                    .findAll()
            items.firstOrNull()?.let { realm.copyFromRealm(it) }
        }
    }

    /**
     * Returns true only when a row was written and its upload event sent.
     */
    fun onRealtimeReading(readingEvent: MSLibre3RealtimeReadingEvent): Boolean {
        var stateUpdated = false

        val stateMap = readingEvent.stateMap
        // A missing or empty state map is logged and treated as no change.
        if (stateMap == null) {
            Logger.error(TAG, "State Map from reading event is null ")
            return stateUpdated
        }
        if (stateMap.isEmpty()) {
            Logger.error(TAG, "State Map from reading event is empty")
            return stateUpdated
        }

        var currentAlarmState = stateMap[MapIndex.MAP_INDEX_FIXED_LOW_ALARM.getRawValue()].toInt()
        var alarmType = AlarmType.ALARM_FIXED_LOW
        val lowState = stateMap[MapIndex.MAP_INDEX_LOW_ALARM.getRawValue()].toInt()
        val highState = stateMap[MapIndex.MAP_INDEX_HIGH_ALARM.getRawValue()].toInt()
        val loseState = stateMap[MapIndex.MAP_INDEX_SIGNAL_LOSS_ALARM.getRawValue()].toInt()
        // Masking keeps the low 8 bits, so a stored value of -1 becomes 255.
        val notifyEpisodeFlag = stateMap[MapIndex.MAP_INDEX_EPISODE_START_FLAG.getRawValue()].toInt() and 0xff

        val landLossNumber =  AlarmState.ALARM_STATE_INACTIVE.getRawValue()

        val alarmEmpty = AlarmType.ALARM_NONE

        // Priority is fixed low, then low, then high; the first non-inactive state wins and its
        // state becomes currentAlarmState. Example: low and high both active gives ALARM_LOW with
        // low's state. An active signal loss with the others inactive returns false, since that
        // alarm is recorded by onAlarmNotify.
        if(currentAlarmState != AlarmState.ALARM_STATE_INACTIVE.getRawValue())
        {
            alarmType = AlarmType.ALARM_FIXED_LOW
        }else if(lowState != AlarmState.ALARM_STATE_INACTIVE.getRawValue())
        {
            alarmType = AlarmType.ALARM_LOW
            currentAlarmState = lowState
        }else if(highState != AlarmState.ALARM_STATE_INACTIVE.getRawValue())
        {
            alarmType = AlarmType.ALARM_HIGH
            currentAlarmState = highState
        }else if(loseState != AlarmState.ALARM_STATE_INACTIVE.getRawValue())
        {
           return stateUpdated
        }else
        {
            currentAlarmState = AlarmState.ALARM_STATE_INACTIVE.getRawValue()
            alarmType = AlarmType.ALARM_NONE
        }

        // With no alarm active, processing continues only when the alarm manager reports a state
        // change; otherwise the reading is ignored.
        if(alarmType == alarmEmpty)
        {
            if(Bootstrapper.alarmManager.alarmStateChangedFlag == false)
            {
                return stateUpdated
            }
        }

        // The latest row may be of any alarm type, including ALARM_NONE or signal loss.
        val latestAlarm = getLatestAlarmDetail()

        if (latestAlarm == null) {

            // With an empty table, an inactive state writes nothing, so a first ALARM_NONE reading
            // is never stored.
            if (currentAlarmState != landLossNumber) {
                val alarm =  createNewAlarm(currentAlarmState, notifyEpisodeFlag, alarmType, readingEvent)
                if (alarm != null) {
                    // Upload the alarm event to libre view
                    eventBus.sendEvent(
                        LVDataUploadEvent(
                            alarm.id,
                            RealmInitializer.EventType.ALARM_DETAIL
                        )
                    )
                    stateUpdated = true
                }
            }
        } else if (latestAlarm.alarmType != alarmType.getRawValue()) {
            // This is a new alarm
            // if this event's alarm ID is different from the most recent alarm, insert as a new alarm
            val alarm =  createNewAlarm(currentAlarmState, notifyEpisodeFlag, alarmType, readingEvent)
            // Unlike the empty-table branch, this one writes even for an inactive state, so a
            // switch to ALARM_NONE after an alarm is stored as its own row.
            if (alarm != null) {
                // Upload the alarm event to libre view
                eventBus.sendEvent(
                    LVDataUploadEvent(
                        alarm.id,
                        RealmInitializer.EventType.ALARM_DETAIL
                    )
                )
                stateUpdated = true
            }
        } else if (latestAlarm.alarmType == alarmType.getRawValue()) {
            // The event has the same ID as the most recent alarm, compare and create/update as necessary
            val alarm = updateExistingAlarm(currentAlarmState, latestAlarm, notifyEpisodeFlag, alarmType, readingEvent)
            // updateExistingAlarm returns null when its comparison finds no change worth storing.
            if (alarm != null) {
                // Upload the alarm event to libre view
                eventBus.sendEvent(
                    LVDataUploadEvent(
                        alarm.id,
                        RealmInitializer.EventType.ALARM_DETAIL
                    )
                )
                stateUpdated = true
            }
        }
        return stateUpdated
    }

    /**
     * Handle alarm reset events. These will always be logged
     */
    fun onAlarmReset(alarmResetEvent: AMAlarmReset) {
        // alarmType is only ever assigned non-NONE values, so the check below always passes and
        // every entry in clearedAlarms writes a row. Example: clearedAlarms [9, 3] writes a LOW
        // row and then a HIGH row.
        var alarmType = AlarmType.ALARM_LOW  // Initialize alarmType

        for(alarm in alarmResetEvent.clearedAlarms ){
            // Unknown ids keep the previous alarm type
            when(alarm){
                1 -> alarmType = AlarmType.ALARM_LOW
                2 -> alarmType = AlarmType.ALARM_FIXED_LOW
                3 -> alarmType = AlarmType.ALARM_HIGH
                4 -> alarmType = AlarmType.ALARM_SIGNAL_LOSS
                else -> {}
            }
            if(alarmType != AlarmType.ALARM_NONE) {
                // Log the alarm reset event as cleared
                val now = AppClock.getCurrentTime()
                // Reset rows use lifeCount 0, record number 0 (not -1, so no id fallback) and the
                // current app time, with only isCleared set.
                val reading = createAlarmDetail(
                    0,0,now, alarmType.getRawValue(), true, false, false, false, false, false,
                    false, 0,0,0
                )

                // Upload the alarm reset event to libre view
                eventBus.sendEvent(LVDataUploadEvent(reading.id, RealmInitializer.EventType.ALARM_DETAIL))
            }
        }
    }

    /**
     * Handle alarm notify events. Only signal loss alarms are recorded
     */
    fun onAlarmNotify(alarmNotifyEvent: AMAlarmNotifyEvent) : Boolean {
        // The state map and flags come from the alarm manager, not from the event, so they reflect
        // its state when this runs.
        val alarmManager = Bootstrapper.alarmManager
        var stateUpdated = false
        val stateMap = alarmManager.alarmStateMap
        if (stateMap == null) {
            Logger.error(TAG, "State Map from reading event is null ")
            return stateUpdated
        }
        if (stateMap.isEmpty()) {
            Logger.error(TAG, "State Map from reading event is empty")
            return stateUpdated
        }

        val notifyEpisodeFlag = alarmManager.episodeFlag
        val alarmPresentFlag = alarmManager.alarmPresentFlag
        val latestAlarm = getLatestAlarmDetail()

        val alarmId = alarmNotifyEvent.alarmId
        val notifyType = alarmNotifyEvent.notifyType
        var alarmType = AlarmType.ALARM_NONE
        var currentAlarmState = AlarmState.ALARM_STATE_INACTIVE.getRawValue()
        // The signal-loss state becomes currentAlarmState only when it is not inactive.
        val loseState = stateMap[MapIndex.MAP_INDEX_SIGNAL_LOSS_ALARM.getRawValue()].toInt()

        if(loseState != AlarmState.ALARM_STATE_INACTIVE.getRawValue())
        {
            alarmType = AlarmType.ALARM_SIGNAL_LOSS
            currentAlarmState = loseState
        }

        // An alarmId of 4 selects signal loss, matching the mapping in onAlarmReset, even when the
        // state map shows it inactive; currentAlarmState then stays inactive.
        if(alarmId == 4)
            alarmType = AlarmType.ALARM_SIGNAL_LOSS

        // Any other alarm type is left to onRealtimeReading, so false is returned.
        if(alarmType != AlarmType.ALARM_SIGNAL_LOSS)
        {
            return stateUpdated
        }

        if(alarmType == AlarmType.ALARM_SIGNAL_LOSS) {
            // With rows present, the comparison runs against the latest row even when that row
            // belongs to a different alarm type.
            if (latestAlarm == null) {
                val alarm = createSignalLossAlarm(currentAlarmState, notifyEpisodeFlag, alarmType, alarmNotifyEvent, notifyType,alarmPresentFlag)
                if(alarm != null)
                {
                    // Upload the alarm event to libre view
                    eventBus.sendEvent(
                        LVDataUploadEvent(
                            alarm.id,
                            RealmInitializer.EventType.ALARM_DETAIL
                        )
                    )
                    stateUpdated = true
                }
            } else {
                val alarm = updateSignalLossAlarm(
                    currentAlarmState,
                    latestAlarm,
                    notifyEpisodeFlag,
                    alarmType,
                    alarmNotifyEvent, notifyType,alarmPresentFlag
                )
                if(alarm != null)
                {
                    // Upload the alarm event to libre view
                    eventBus.sendEvent(LVDataUploadEvent(alarm.id, RealmInitializer.EventType.ALARM_DETAIL))
                    stateUpdated = true
                }
            }
        }
        return stateUpdated
    }

    /**
     * Matching uses exact Double equality: 20.0 gives 1, and each step of 5 adds one up to 45.0,
     * which gives 6. Values such as 22.5 or 50.0 give 0, which the signal-loss writers treat as
     * nothing to record.
     */
    private fun mapReadingToLevel(reading: Double)  : Int
    {
        var   level = when(reading)
        {
            20.0 -> 1
            25.0 -> 2
            30.0 -> 3
            35.0 -> 4
            40.0 -> 5
            45.0 -> 6
            else -> 0
        }
        return level
    }
}
