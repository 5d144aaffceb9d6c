/*
 * Stores and reads reminder records in the default Realm. Every read returns detached copies made
 * before its Realm instance is closed, so callers can keep them after the call. New reminders get
 * their ids from SequenceRepository, both when built from separate fields and when saving a
 * reminder whose id is not yet stored. Deletion and saving run inside runSafely, and its result is
 * what those two methods return.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.realm.transaction
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.isPersisted
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.reminders.alarms.ReminderType

import io.realm.kotlin.where

import java.util.Date

object ReminderRepository : BaseRepository() {

    private val TAG = javaClass.name
    /**
     * Index 7 sits just past the day indexes 0 (Sunday) to 6 (Saturday), so it never collides with
     * a weekday position.
     */
    const val kReminderRepeatIndexForRepeatEnabled = 7
    const val kReminderRepeatIndexForSunday = 0
    const val kReminderRepeatIndexForMonday = 1
    const val kReminderRepeatIndexForTuesday = 2
    const val kReminderRepeatIndexForWednesday = 3
    const val kReminderRepeatIndexForThursday = 4
    const val kReminderRepeatIndexForFriday = 5
    const val kReminderRepeatIndexForSaturday = 6

    fun createReminder(
        reminderType: Int,
        enabled: Boolean,
        hour: Int,
        minute: Int,
        description: String,
        repeatIndex: Int,
        snoozeMinutes: Int,
        createdTime: Date,
        alarmFiringTime: Date,
        timeZone: String
    ): ReminderEntity {
        try {
            // The id comes from SequenceRepository and is converted to Long to match the entity's
            // id.
            val reminder = ReminderEntity(
                id = SequenceRepository.nextReminderId.toLong(),
                reminderType = reminderType,
                // As in the entity's field order, which these parameter names do not follow.
                enabled = enabled,
                reminderCode = hour,
                repeatType = minute,
                description = description,
                intervalMillis = repeatIndex,
                intervalType = snoozeMinutes,
                createdTime = createdTime,
                alarmFiringTime = alarmFiringTime,
                timeZone = timeZone
            )
            // Writes the entity and returns the same object that was passed in, not a copy read
            // back from the Realm.
            reminder.createOrUpdate()
            return reminder
        } catch (e: Exception) {
            throw e
        }
    }

    fun deleteReminder(reminder: ReminderEntity): Boolean {
        reminder.isPersisted()

        return runSafely {
            var isDeleted = false
            // The query and the delete run in one transaction, so every row with the id is removed
            // together; a missing id deletes nothing.
            getDefaultRealm().transaction { realm ->
                isDeleted = realm.where<ReminderEntity>().equalTo("id", reminder.id)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }
    }

    fun getReminderById(id: Int): ReminderEntity? {
        getDefaultRealm().use { realm ->
            val reminder = realm
                .where<ReminderEntity>()
                .equalTo("id", id)
                .findFirst()
            // copyFromRealm detaches the object, and this must happen before use closes the Realm.
            // A missing id yields null.
            return reminder?.let { realm.copyFromRealm(it) }
        }
    }

    fun getRemindersByType(type: ReminderType): List<ReminderEntity> {
        getDefaultRealm().use { realm ->
            val reminders = realm
                .where<ReminderEntity>()
                .equalTo("reminderType", type.rawValue)
                .findAll()
            // An unmatched type gives an empty list, not null.
            return realm.copyFromRealm(reminders)
        }
    }

    fun getAllReminders(): List<ReminderEntity> {
        getDefaultRealm().use { realm ->
            val reminders = realm
                .where<ReminderEntity>()
                .findAll()
            return realm.copyFromRealm(reminders)
        }
    }

    // Keeps the id of an already stored reminder, otherwise assigns a fresh one before saving.
    fun saveReminder(reminder: ReminderEntity): Boolean {
        return runSafely {
            // The lookup Realm is closed before either write, and its copy serves only to check
            // whether the id already exists.
            val existingReminder = getDefaultRealm().use { realm ->
                realm
                    .where<ReminderEntity>()
                    .equalTo("id", reminder.id)
                    .findFirst()
                    ?.let { realm.copyFromRealm(it) }
            }

            if (existingReminder != null) {
                reminder.createOrUpdate()
            }
            if(existingReminder==null){
                // Overwrites whatever id the caller set, so the caller's object carries the new id
                // afterwards.
                reminder.id = SequenceRepository.nextReminderId.toLong()
                reminder.createOrUpdate()
            }
        }
    }
}
