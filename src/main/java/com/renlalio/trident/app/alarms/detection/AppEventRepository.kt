/*
 * Stores app events in the default Realm and queries them by error code, time or id, returning
 * detached copies or values built from them. createAppEvent takes the next sequence id and writes
 * the event at once, and getAllEventLogEntries turns stored events into log entries.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.EventLogEntry
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.realm.getDefaultRealm
import io.realm.Sort
import java.util.Date

object AppEventRepository : BaseRepository() {

    fun createAppEvent(
        eventType: Int,
        timestampUTC: Date,
        timeZone: String,
        eventParams: String,
        eventData: String,
        display: Boolean,
        eventErrorCode: Int
    ): AppEventEntity {

        val appEvent = AppEventEntity(
            id = SequenceRepository.nextAppEventId,
            eventType = eventType,
            eventErrorCode = eventErrorCode,
            timestampUTC = timestampUTC,
            timeZone = timeZone,
            eventParams = eventParams,
            eventData = eventData,
            display = display
        )

        appEvent.createOrUpdate()
        return appEvent
    }

    fun getAllAppEvents(): List<AppEventEntity> = getDefaultRealm().use { realm ->
        realm.copyFromRealm(realm.where(AppEventEntity::class.java).findAll())
    }

    /**
     * Returns all persisted events as [EventLogEntry] values, sorted newest-first.
     */
    fun getAllEventLogEntries(): List<EventLogEntry> = getDefaultRealm().use { realm ->
        val all = realm.copyFromRealm(realm.where(AppEventEntity::class.java).findAll())
        // Events whose eventLogEntry is null are dropped from the list.
        all.mapNotNull { it.eventLogEntry }
            .sortedByDescending { it.date }
    }

    fun getEventsByErrorCodeSince(
        eventErrorCode: Int,
        fromDate: Date
    ): List<AppEventEntity> = getDefaultRealm().use { realm ->
        val query = realm.where(AppEventEntity::class.java)
        // Each RealmQuery call changes and returns the same query, so these unassigned calls still
        // narrow it. The date bound is inclusive, so an event stamped exactly at fromDate is
        // included.
        query.equalTo("eventErrorCode", eventErrorCode)
        query.greaterThanOrEqualTo("timestampUTC", fromDate)
        query.sort("timestampUTC", Sort.DESCENDING)

        realm.copyFromRealm(query.findAll())
    }

    /**
     * Loads every event and filters by id in memory; an empty list gives an empty result, and a
     * number listed twice still returns its event only once.
     */
    fun getEventsByRecordNumbers(recordNumbers: List<Int>): List<AppEventEntity> = getDefaultRealm().use { realm ->
        realm.copyFromRealm(realm.where(AppEventEntity::class.java).findAll())
            .filter { recordNumbers.contains(it.id) }
    }
}
