/*
 * Records app events in the default Realm and reads them back as detached copies. addEvent builds
 * an entity with id 0. On the IO dispatcher it then assigns the next id from SequenceRepository
 * and saves the entity, blocking until that finishes so the returned entity carries its stored id.
 * The read methods return all events, the events of one error code from a given date on, or the
 * events whose id is in a list. getEventLogEntries turns events into log entries ordered newest
 * first by EventLogEntryComparator.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.alarms.detection.SequenceRepository
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.entities.AppEventEntity
import io.realm.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.renlalio.trident.app.entities.EventLogEntry
import java.util.Date

/**
 * Class representing event manager.
 *
 */
object AppEventManager: BaseManager() {

    fun addEvent(
        errorCode: Int, timestampUTC: Date,
        timeZone: String, eventParams: String,
        eventData: String, isFlightEvent: Boolean, eventType: Int
    ): AppEventEntity {
        var appEvent = AppEventEntity(
            id = 0,
            eventType = eventType,
            eventErrorCode = errorCode,
            timestampUTC = timestampUTC,
            timeZone = timeZone,
            eventParams = eventParams,
            eventData = eventData,
            display = isFlightEvent
        )
        // The id is set inside this job, so appEvent holds its real id only after runBlocking
        // below has joined the job.
        val job = GlobalScope.launch(Dispatchers.IO) {
            appEvent = withContext(Dispatchers.IO) {
                appEvent.also { eventEntity ->
                    eventEntity.id = SequenceRepository.nextAppEventId
                    eventEntity.createOrUpdate()
                }
            }
        }
        runBlocking {
            job.join()
        }
        return appEvent
    }

    fun getAllEvents(): MutableList<AppEventEntity> {
        getDefaultRealm().use { realm ->
            val result = realm.where(AppEventEntity::class.java)
            val allEvents = result.findAll()
            return realm.copyFromRealm(allEvents)
        }
    }

    fun getEventLogEntries(): List<EventLogEntry> {
        val copyAppEvents = getDefaultRealm().use { realm ->
            realm.copyFromRealm(realm.where(AppEventEntity::class.java).findAll())
        }
        val entries = mutableListOf<EventLogEntry>()
        copyAppEvents.forEach {
            // Events whose eventLogEntry is null are left out before sorting.
            it.eventLogEntry?.let { entry ->
                entries.add(entry)
            }
        }
        return entries.sortedWith(EventLogEntryComparator())
    }

    /**
     * Matches the error code exactly and includes events stamped exactly at fromDate; results come
     * newest first.
     */
    fun getErrorEventsSince(eventErrorCode: Int, fromDate: Date): List<AppEventEntity> {
        getDefaultRealm().use { realm ->
            val result = realm.where(AppEventEntity::class.java)
                .equalTo("eventErrorCode", eventErrorCode)
                .greaterThanOrEqualTo("timestampUTC", fromDate)
                .sort("timestampUTC", Sort.DESCENDING).findAll()
            return realm.copyFromRealm(result)
        }
    }

    fun getEventsByRecordNumbers(recordNumbers: List<Int>): List<AppEventEntity> {
        getDefaultRealm().use { realm ->
            val result = realm.where(AppEventEntity::class.java).findAll()
            var copyEvents = realm.copyFromRealm(result)
            val events = mutableListOf<AppEventEntity>()
            copyEvents.forEach {
                // Filtering happens in memory over every stored event, keeping the unsorted query
                // order. Repeated numbers in recordNumbers do not repeat an event, and numbers
                // with no matching id add nothing.
                if (recordNumbers.contains(it.id)) {
                    events.add(it)
                }
            }
            return events
        }
    }
}
