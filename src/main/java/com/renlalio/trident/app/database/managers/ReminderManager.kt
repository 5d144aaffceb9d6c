/*
 * Stores and reads reminder records in the default Realm database. New reminders get their id from
 * IdGenerator before they are saved through createOrUpdate. update and delete do their work in a
 * GlobalScope coroutine on the IO dispatcher, then block the calling thread with runBlocking until
 * that job ends, so both act synchronously and return a status set inside the coroutine. Every
 * read opens a realm with use so it is closed afterwards, and copyFromRealm returns detached
 * objects that stay usable once the realm is closed.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.AppDatabase
import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.defaultRealm
import com.renlalio.trident.app.database.ext.hasMarkerAnnotation
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import io.realm.Realm
import io.realm.RealmQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import reminder.ReminderType
import java.util.Date

object ReminderManager : BaseManager() {

    private val TAG: String = ReminderManager::class.java.name

    /**
     * Day positions run from 0 for Sunday to 6 for Saturday, and position 7 holds the
     * repeat-enabled flag.
     */
    const val kReminderRepeatIndexForSunday = 0
    const val kReminderRepeatIndexForMonday = 1
    const val kReminderRepeatIndexForTuesday = 2
    const val kReminderRepeatIndexForWednesday= 3
    const val kReminderRepeatIndexForThursday= 4
    const val kReminderRepeatIndexForFriday= 5
    const val kReminderRepeatIndexForSaturday= 6
    const val kReminderRepeatIndexForRepeatEnabled= 7


    fun createReminder(
        reminderType: Int,
        isEnabled: Boolean,
        hours: Int,
        minutes: Int,
        description: String,
        repeatIndex: Int,
        snoozedIntervalInMinutes: Int,
        createdTime: Date,
        alarmFiringTime: Date,
        timeZone: String
    ): ReminderEntity {
        try {
            // The caller never chooses the id, because every new reminder takes the next value
            // from IdGenerator. The entity is saved before it is returned, and any exception
            // reaches the caller.
            val reminder = ReminderEntity(
                IdGenerator.nextId(),
                reminderType,
                isEnabled,
                hours,
                minutes,
                description,
                repeatIndex,
                snoozedIntervalInMinutes,
                createdTime,
                alarmFiringTime,
                timeZone
            )
            createOrUpdate(reminder)
            "Reminder realm Save $reminder"
            return reminder
        } catch (e: Exception) {
            throw e
        }
    }

    fun update(reminder: ReminderEntity): Boolean {
        var status = false
        val job = GlobalScope.launch(Dispatchers.IO) {
            status = withContext(Dispatchers.IO) {
                runSafely {
                    // The lookup is copied out of the realm so the result stays valid after use
                    // closes it; only its null check matters here.
                    val storeReminderObj = defaultRealm().use { realm ->
                        realm.where(ReminderEntity::class.java)
                            .equalTo("id", reminder.id).findFirst()
                            ?.let { it1 -> realm.copyFromRealm(it1) }
                    }
                    if (storeReminderObj != null) {
                        // A reminder whose id is already stored is overwritten in place.
                        createOrUpdate(reminder)
                    } else {
                        // Not stored yet: save it under a fresh id
                        reminder.id = IdGenerator.nextId()
                        // This changes the caller's own object: a reminder passed with id 5 that
                        // is absent from the store comes back carrying the new id it was saved
                        // under.
                        createOrUpdate(reminder)
                    }
                }
            }
        }
        // The caller's thread waits here until the job finishes, so status is read only after the
        // coroutine has assigned it. Calling from the main thread blocks it for the whole database
        // write.
        runBlocking {
            job.join()
        }
        return status
    }

    fun delete(reminder: ReminderEntity): Boolean {
        var status = false
        val job = GlobalScope.launch(Dispatchers.IO) {
            status = withContext(Dispatchers.IO) {
                reminder.hasMarkerAnnotation()
                runSafely {
                    var isDeleted = false
                    // The realm is opened without use, so the finally block below closes it even
                    // when the transaction throws.
                    val realm: Realm = defaultRealm()
                    try {
                    realm.executeTransaction { transactionRealm ->
                        val query: RealmQuery<ReminderEntity> = transactionRealm.where(ReminderEntity::class.java)
                        query.equalTo("id", reminder.id)
                        // The lookup and the deletion run inside one transaction, so no other
                        // write can change the matched rows between the two steps.
                        val queryCount = query.C(AppDatabase.deleteQueryParam()).findAll()
                        "QueryCount is:: ". plus(queryCount.size)
                        if (!queryCount.isEmpty()) {
                            // isDeleted is set only when matching rows were found; if nothing
                            // matched, it stays false.
                            isDeleted = queryCount.deleteAllFromRealm()
                        } else if (ReminderEntity::class.java.name == GlucoseReadingEntity::class.java.name) {
                            AppDatabase.setGlucoseDataAvailable(false)
                        }
                        if (ReminderEntity::class.java.name == GlucoseReadingEntity::class.java.name) {
                            defaultRealm().use { realmqq ->
                                val glucoseList =
                                    realmqq.where(GlucoseReadingEntity::class.java).count()
                                "AfterDelete Glucose Count is: ". plus(glucoseList)
                            }
                        }
                    }
                    } finally {
                        realm.close()
                    }
                }
            }
        }
        runBlocking {
            job.join()
        }
        return status
    }

    fun findReminderById(reminderId: Int): ReminderEntity? {
        // The result is a detached copy, or null when no reminder has this id.
        return  defaultRealm().use { realm ->
            realm.where(ReminderEntity::class.java).equalTo("id", reminderId).findFirst()
                ?.let { realm.copyFromRealm(it) }
        }
    }

    /**
     * Sorting the list based on ID value
     */
    fun getAllReminders(): List<ReminderEntity> {
        val allReminders = defaultRealm().use { realm ->
            realm.copyFromRealm(realm.where(ReminderEntity::class.java).findAll())
        }
        // The copy is made before the realm closes, so sorting works on a plain list that no
        // longer depends on the database.
        return allReminders.sortedWith(ReminderIdComparator())
    }


    fun findRemindersByType(type: ReminderType): List<ReminderEntity> {
        return defaultRealm().use { realm ->
           realm.copyFromRealm(
                realm.where(ReminderEntity::class.java)
                    .equalTo("reminderType", type.typeValue())
                    .sort("id").findAll()
            )
        }
    }

    class ReminderIdComparator : Comparator<ReminderEntity> {
        override fun compare(a: ReminderEntity, b: ReminderEntity): Int {
            // Reminders are ordered by ascending id; for example, ids 7, 2 and 4 come out as 2, 4,
            // 7.
            return compareValues(a.id, b.id)
        }
    }

}
