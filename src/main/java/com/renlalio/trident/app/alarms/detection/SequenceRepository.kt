/*
 * Hands out increasing integer ids for the app's Realm entities from one persisted SequenceEntity
 * row that holds a separate counter per entity kind. Each public getter calls nextSequenceValue,
 * which in one transaction returns a counter's current value and stores that value plus one.
 * Reading a getter therefore has a side effect, and two reads give two different ids.
 * setSequenceValue, reached only through setNextNoteId, overwrites a counter instead, and the next
 * read of that counter returns the written value. Both paths create the row with primary key 1
 * when none exists yet.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.SequenceEntity
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.realm.executeTransaction

object SequenceRepository : BaseRepository() {
    /**
     * The constants only select which counter to read or write. The when expression in
     * nextSequenceValue must have a branch for every constant to compile, and setSequenceValue
     * maps each constant to its field the same way, so a new constant needs a branch in both.
     */
    enum class SequenceId(private val rawValue: Int) {
        SENSOR_ENTITY_ID(0),
        /// The `id` for the next created ``GlucoseReadingEntity`` object.
        GLUCOSE_READING_ENTITY_ID(2),
        /// The `id` for the next created ``SensorEventEntity`` object.
        SENSOR_EVENT_ENTITY_ID(3),
        /// The `id` for the next created ``NoteEntity`` object.
        NOTE_ENTITY_ID(4),
        /// The `id` for the next created ``NoteElementEntity`` object.
        NOTE_ELEMENT_ENTITY_ID(5),
        /// The `id` for the next created ``AppConfigEntity`` object.
        APP_CONFIG_ENTITY_ID(6),
        /// The `id` for the next created ``AppEventEntity`` object.
        APP_EVENT_ENTITY_ID(7),
        /// The `id` for the next created ``AlarmConfigEntity`` object.
        ALARM_CONFIG_ENTITY_ID(8),
        /// The `id` for the next created ``ReminderEntity`` object.
        REMINDER_ENTITY_ID(9),
        /// The `id` for the next created ``UploadQueueRecordEntity`` object.
        UPLOAD_QUEUE_ENTITY_ID(10),
        /// The `id` for the next created ``AlarmDetailEntity`` object.
        ALARM_DETAIL_ENTITY_ID(11)
    }

    private fun nextSequenceValue(sequenceId: SequenceId): Int {
        // Carries the value read inside the transaction lambda out to the caller, since the lambda
        // does not return it.
        var nextValue: Int = 0
        // The first SequenceEntity found is used. If none exists, one is created with primary key
        // 1, so all counters live in that single row.
        executeTransaction { realm ->
            val sequence = realm.where(SequenceEntity::class.java)
                .findFirst() as SequenceEntity?
                ?: realm.createObject(SequenceEntity::class.java, 1)
            // Example: if nextNoteId holds 5, the NOTE_ENTITY_ID branch yields 5 through also and
            // writes 6, so this caller gets 5 and the next call gets 6. The read and the increment
            // happen inside the same transaction block.
            nextValue = when (sequenceId) {
                SequenceId.SENSOR_ENTITY_ID -> sequence.nextSensorId.also {
                    sequence.nextSensorId = it + 1
                }

                SequenceId.GLUCOSE_READING_ENTITY_ID -> sequence.nextGlucoseReadingId.also {
                    sequence.nextGlucoseReadingId = it + 1
                }

                SequenceId.SENSOR_EVENT_ENTITY_ID -> sequence.nextSensorEventId.also {
                    sequence.nextSensorEventId = it + 1
                }

                SequenceId.NOTE_ENTITY_ID -> sequence.nextNoteId.also {
                    sequence.nextNoteId = it + 1
                }

                SequenceId.NOTE_ELEMENT_ENTITY_ID -> sequence.nextNoteElementId.also {
                    sequence.nextNoteElementId = it + 1
                }

                SequenceId.APP_CONFIG_ENTITY_ID -> sequence.nextAppConfigId.also {
                    sequence.nextAppConfigId = it + 1
                }

                SequenceId.APP_EVENT_ENTITY_ID -> sequence.nextAppEventId.also {
                    sequence.nextAppEventId = it + 1
                }

                SequenceId.ALARM_CONFIG_ENTITY_ID -> sequence.nextAlarmConfigId.also {
                    sequence.nextAlarmConfigId = it + 1
                }

                SequenceId.REMINDER_ENTITY_ID -> sequence.nextReminderId.also {
                    sequence.nextReminderId = it + 1
                }

                SequenceId.UPLOAD_QUEUE_ENTITY_ID -> sequence.nextUploadQueueId.also {
                    sequence.nextUploadQueueId = it + 1
                }

                SequenceId.ALARM_DETAIL_ENTITY_ID -> sequence.nextAlarmDetailId.also {
                    sequence.nextAlarmDetailId = it + 1
                }
            }
        }
        return nextValue
    }

    /**
     * Edits a detached copy and writes it back with createOrUpdate. This happens outside the
     * transaction that nextSequenceValue uses.
     */
    private fun setSequenceValue(value: Int, sequenceId: SequenceId) {
        // A missing row yields a fresh SequenceEntity(1), whose other counters keep whatever its
        // constructor sets. The write below then creates the row with primary key 1.
        val sequence = getDefaultRealm().use { realm ->
            realm.where(SequenceEntity::class.java)
                .findAll().firstOrNull()?.let { realm.copyFromRealm(it) }
        } ?: SequenceEntity(1)
        when (sequenceId) {
            SequenceId.SENSOR_ENTITY_ID -> sequence.nextSensorId = value
            SequenceId.GLUCOSE_READING_ENTITY_ID -> sequence.nextGlucoseReadingId = value
            SequenceId.SENSOR_EVENT_ENTITY_ID -> sequence.nextSensorEventId = value
            SequenceId.NOTE_ENTITY_ID -> sequence.nextNoteId = value
            SequenceId.NOTE_ELEMENT_ENTITY_ID -> sequence.nextNoteElementId = value
            SequenceId.APP_CONFIG_ENTITY_ID -> sequence.nextAppConfigId = value
            SequenceId.APP_EVENT_ENTITY_ID -> sequence.nextAppEventId = value
            SequenceId.ALARM_CONFIG_ENTITY_ID -> sequence.nextAlarmConfigId = value
            SequenceId.REMINDER_ENTITY_ID -> sequence.nextReminderId = value
            SequenceId.UPLOAD_QUEUE_ENTITY_ID -> sequence.nextUploadQueueId = value
            SequenceId.ALARM_DETAIL_ENTITY_ID -> sequence.nextAlarmDetailId = value
        }

        // The whole copied row is written back, so every counter in it is stored with the value
        // read above, not only the one just changed.
        sequence.createOrUpdate()
    }

    /**
     * Each of these getters uses up an id on every read, so keep the result in a local value
     * rather than reading the property twice.
     */
    val nextAlarmConfigId: Int
        get() = nextSequenceValue(SequenceId.ALARM_CONFIG_ENTITY_ID)

    val nextAlarmDetailId: Int
        get() = nextSequenceValue(SequenceId.ALARM_DETAIL_ENTITY_ID)

    /**
     * Works like the properties but is exposed as a function; every call still advances the
     * app-config counter.
     */
    fun getNextAppConfigId(): Int {
        return nextSequenceValue(sequenceId = SequenceId.APP_CONFIG_ENTITY_ID)
    }

    val nextAppEventId: Int
        get() = nextSequenceValue(SequenceId.APP_EVENT_ENTITY_ID)

    val nextGlucoseReadingId: Int
        get() = nextSequenceValue(SequenceId.GLUCOSE_READING_ENTITY_ID)

    val nextNoteElementId: Int
        get() = nextSequenceValue(SequenceId.NOTE_ELEMENT_ENTITY_ID)

    val nextNoteId: Int
        get() = nextSequenceValue(SequenceId.NOTE_ENTITY_ID)

    val nextReminderId: Int
        get() = nextSequenceValue(SequenceId.REMINDER_ENTITY_ID)

    val nextSensorId: Int
        get() = nextSequenceValue(SequenceId.SENSOR_ENTITY_ID)

    val nextSensorEventId: Int
        get() = nextSequenceValue(SequenceId.SENSOR_EVENT_ENTITY_ID)

    val nextUploadQueueId: Int
        get() = nextSequenceValue(SequenceId.UPLOAD_QUEUE_ENTITY_ID)


    /**
     * Example: setNextNoteId(40) makes the next nextNoteId read return 40 and store 41.
     */
    fun setNextNoteId(value: Int) = setSequenceValue(value, SequenceId.NOTE_ENTITY_ID)
}
