/*
 * Deletes rows from the app's Realm database, either those older than a configurable number of
 * days or whole tables at once. purgeSyncedRecords checks which record kinds an UploadRecords
 * batch contains and calls purgeOldRecords once for each matching PurgeTarget. purgeOldRecords
 * reads the retention setting from AppConfig, turns it into a cutoff Date with daysAgoDate, and
 * deletes rows whose timestampUTC is before that cutoff. clearTables empties tables with no age
 * check. Every count and every delete opens its own default Realm, and the object keeps no state
 * between calls beyond its log tag.
 */
package com.renlalio.trident.app.alarms.detection

import android.util.Log
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.realm.transaction
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.alarms.upload.UploadRecords
import java.util.Calendar
import java.util.Date

/**
 * DataPurger use to delete records from realm DB based on data retention and synced down records.
 */
object DataPurger {
    /**
     * Log tag taken from the object's runtime class name and shared by every log line here.
     */
    private val TAG = this::class.java.name

    /**
     * Purges records older than the retention period for every entity type present in [records].
     * @param records Which records has been synced down
     */
    fun purgeSyncedRecords(records: UploadRecords) {
        // Below, only whether each list is empty is used; the records' contents and timestamps do
        // not affect which rows are deleted.
        val glucose = records.getCurrentReadings().sortedBy { it.timestampUTC }
        val historicReadings = records.getHistoricReadings().sortedBy { it.timestampUTC }
        val latestReadings = records.getLiveReadings().sortedBy { it.timestampUTC }
        val notes = records.getNotes().sortedBy { it.timestampUTC }
        val appEventRecords = records.getBleConnectEvents().sortedBy { it.timestampUTC }
        val appEventRecordList = records.getAlarmConfigEvents().sortedBy { it.timestampUTC }
        val sensorEvents = records.getSensorEvents().sortedBy { it.timestampUTC }
        val alarmDetails = records.getAlarmDetails().sortedBy { it.timestampUTC }
        val errorEntities = records.getScanErrors().sortedBy { it.timestampUTC }

        // The three reading lists share one target, so a batch holding any or all of them purges
        // GlucoseReadingEntity once, not up to three times.
        if (glucose.isNotEmpty() || historicReadings.isNotEmpty() || latestReadings.isNotEmpty())
            purgeOldRecords(DataPurger.PurgeTarget.GlucoseReadingE)
        if (notes.isNotEmpty())
            purgeOldRecords(DataPurger.PurgeTarget.NotesE)
        // Bluetooth connect events and alarm config events both map to AppEventE, so either kind
        // alone triggers the same purge.
        if (appEventRecords.isNotEmpty() || appEventRecordList.isNotEmpty())
            purgeOldRecords(DataPurger.PurgeTarget.AppEventE)
        if (sensorEvents.isNotEmpty())
            purgeOldRecords(DataPurger.PurgeTarget.SensorEventE)
        if (alarmDetails.isNotEmpty())
            purgeOldRecords(DataPurger.PurgeTarget.AlarmDetailsE)
        if (errorEntities.isNotEmpty())
            purgeOldRecords(DataPurger.PurgeTarget.ErrorE)
    }

    /**
     * Moves the current local time back by the given number of calendar days; Calendar carries
     * across month and year bounds, so 30 taken early in a month lands in the previous month at
     * the same time of day. A zero gives the current instant, and a negative value gives a future
     * instant.
     */
    private fun daysAgoDate(days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -days)
        return calendar.time
    }

    /**
     * Function to Delete old records based on as per Data Retention Policy N Days
     *
     * @param entity The [PurgeTarget] entity to delete records.
     */
    fun purgeOldRecords(entity: PurgeTarget) {
        // Days for which data is to be retained in the Database
        val dataRetention = Integer.parseInt(
            AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.DataRetention.toString()).toString())
        // The retention value is read and parsed on every call, so a changed setting takes effect
        // on the next purge; a value that is not a whole number makes parseInt throw
        // NumberFormatException before anything is deleted.
        Log.d(TAG, "Deleting Older Data from ${entity.name} as per Data Retention Policy of days = $dataRetention")
        // With a retention of 30, the cutoff is the instant exactly 30 days before now, and rows
        // stamped before it are the ones removed.
        val daysAgo = daysAgoDate(dataRetention)
        var beforeCount = 0L
        var afterCount = 0L

        // Each branch follows the same three steps: count the table, delete the matching rows
        // inside a write transaction, then count again and log before minus after. NoteElementE
        // and SensorE fall to the else branch, delete nothing, and log only the retention line
        // above.
        when (entity) {
            PurgeTarget.AppEventE -> {

                // Counts are read in short-lived Realm instances that use closes, outside the
                // write transaction, so the logged difference reflects the table as seen at each
                // read rather than only this delete.
                getDefaultRealm().use { beforeCount = it.where(AppEventEntity::class.java).count() }
                var isDeleted = false
                // Realm allows deleteAllFromRealm only inside a write transaction, which is why
                // the query and delete run in this block.
                getDefaultRealm().transaction {
                    val query = it.where(AppEventEntity::class.java)
                    // lessThan is strict, so a row stamped exactly at the cutoff is kept; the
                    // field name string must match a property of the entity or Realm rejects the
                    // query.
                    query.lessThan("timestampUTC", daysAgo)
                    isDeleted = query.findAll().deleteAllFromRealm()
                }
                getDefaultRealm().use { afterCount = it.where(AppEventEntity::class.java).count() }
                Log.d(TAG, "Deleted records from AppEventEntity : " + (beforeCount - afterCount))
            }

            PurgeTarget.GlucoseReadingE -> {

                getDefaultRealm().use { beforeCount = it.where(GlucoseReadingEntity::class.java).count() }
                var isDeleted = false

                getDefaultRealm().transaction {
                    val query = it.where(GlucoseReadingEntity::class.java)
                    query.lessThan("timestampUTC", daysAgo)
                    isDeleted = query.findAll().deleteAllFromRealm()
                }

                getDefaultRealm().use { afterCount = it.where(GlucoseReadingEntity::class.java).count() }
                Log.d(TAG, "afterCount Glcuose is: $afterCount")
                Log.d(TAG, "Deleted records from GlucoseReadingEntity : " + (beforeCount - afterCount))
            }

            PurgeTarget.NotesE -> {
                getDefaultRealm().use { beforeCount = it.where(NotesEntity::class.java).count() }
                var isDeleted = false

                getDefaultRealm().transaction {
                    val query = it.where(NotesEntity::class.java)
                    // Notes store their timestamp as epoch millis
                    query.lessThan("timestampUTC", daysAgo.time)
                    isDeleted = query.findAll().deleteAllFromRealm()
                }

                getDefaultRealm().use { afterCount = it.where(NotesEntity::class.java).count() }
                Log.d(TAG, "Deleted records from NotesEntity : " + (beforeCount - afterCount))
            }

            PurgeTarget.SensorEventE -> {
                getDefaultRealm().use { beforeCount = it.where(SensorEventEntity::class.java).count() }
                var isDeleted = false

                getDefaultRealm().transaction {
                    val query = it.where(SensorEventEntity::class.java)
                    query.lessThan("timestampUTC", daysAgo)
                    isDeleted = query.findAll().deleteAllFromRealm()
                }

                getDefaultRealm().use { afterCount = it.where(SensorEventEntity::class.java).count() }
                Log.d(TAG, "Deleted records from SensorEventEntity : " + (beforeCount - afterCount))
            }

            PurgeTarget.AlarmDetailsE -> {
                getDefaultRealm().use { beforeCount = it.where(AlarmDetailEntity::class.java).count() }
                var isDeleted = false
                getDefaultRealm().transaction {
                    val query = it.where(AlarmDetailEntity::class.java)
                    query.lessThan("timestampUTC", daysAgo)
                    isDeleted = query.findAll().deleteAllFromRealm()
                }
                getDefaultRealm().use { afterCount = it.where(AlarmDetailEntity::class.java).count() }
                Log.d(TAG, "Deleted records from AlarmDetailEntity : " + (beforeCount - afterCount))
            }

            PurgeTarget.ErrorE -> {
                getDefaultRealm().use { beforeCount = it.where(AppEventEntity::class.java).count() }
                var isDeleted = false

                getDefaultRealm().transaction {
                    val query = it.where(AppEventEntity::class.java)
                    query.lessThan("timestampUTC", daysAgo)
                    isDeleted = query.findAll().deleteAllFromRealm()
                }

                getDefaultRealm().use { afterCount = it.where(AppEventEntity::class.java).count() }
                Log.d(TAG, "Deleted records from AppEventEntity : " + (beforeCount - afterCount))
            }

            else -> {
                // nothing to do
            }
        }
    }

    /**
     * Deletes all rows of the purgeable tables; app events are kept when [shouldKeepAppEvents] is true.
     */
    fun clearTables(shouldKeepAppEvents: Boolean = false) {
        // With the default false, app events are deleted along with every other table listed
        // below.
        if (!shouldKeepAppEvents) {
            var appEventsDeleted = false
            getDefaultRealm().transaction {
                appEventsDeleted = it.where(AppEventEntity::class.java).findAll().deleteAllFromRealm()
            }
        }
        // Each table is emptied in its own transaction, so if one fails, tables already cleared
        // above stay empty while the later ones keep their rows.
        var glucoseDeleted = false
        getDefaultRealm().transaction {
            glucoseDeleted = it.where(GlucoseReadingEntity::class.java).findAll().deleteAllFromRealm()
        }
        var notesDeleted = false
        getDefaultRealm().transaction {
            notesDeleted = it.where(NotesEntity::class.java).findAll().deleteAllFromRealm()
        }

        // NoteElementE has no branch in purgeOldRecords, so this is the only place in this object
        // that deletes note elements.
        var noteElementsDeleted = false
        getDefaultRealm().transaction {
            noteElementsDeleted = it.where(NoteElementEntity::class.java).findAll().deleteAllFromRealm()
        }

        var sensorsDeleted = false
        getDefaultRealm().transaction {
            // SensorE likewise falls to else in purgeOldRecords, so sensor rows are only removed
            // here.
            sensorsDeleted = it.where(SensorEntity::class.java).findAll().deleteAllFromRealm()
        }
        var eventsDeleted = false
        getDefaultRealm().transaction {
            eventsDeleted = it.where(SensorEventEntity::class.java).findAll().deleteAllFromRealm()
        }
        var uploadsDeleted = false
        getDefaultRealm().transaction {
            uploadsDeleted = it.where(UploadQueueRecordEntity::class.java).findAll().deleteAllFromRealm()
        }

        var remindersDeleted = false
        getDefaultRealm().transaction {
            remindersDeleted = it.where(ReminderEntity::class.java).findAll().deleteAllFromRealm()
        }
    }

    /**
     * Selects the table handled by purgeOldRecords; purgeSyncedRecords passes only six of these
     * eight values, never NoteElementE or SensorE.
     */
    enum class PurgeTarget {
        AppEventE,
        GlucoseReadingE,
        NoteElementE,
        NotesE,
        SensorE,
        SensorEventE,
        AlarmDetailsE,
        ErrorE
    }
}
