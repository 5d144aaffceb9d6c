/*
 * Stores and reads sensor events in the default Realm. createEvent takes its id from
 * SequenceRepository, so each call uses up one sensor-event id and ids rise in creation order;
 * getLatestEvent relies on that when it sorts by id. Every read opens the default Realm inside use
 * and returns detached copies from copyFromRealm, so results stay readable after the Realm closes.
 * isActivatedForSerial builds on getLatestEvent and looks only at the newest event.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.SensorState2
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.alarms.TimestampType
import com.renlalio.trident.app.util.addField
import io.realm.Sort
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object SensorEventRepository : BaseRepository() {
    private val TAG = SensorEventRepository::class.java.name

    // region creation, update, and deletion
    fun createEvent(
        entity: SensorEntity?, recordNumber: Int, timestampUTC: Date, eventCode: SensorState2, value: Double): SensorEventEntity {
        // The event code is stored as the enum's ordinal, and isActivatedForSerial compares
        // against the ordinal the same way, so reordering SensorState2 would change what stored
        // codes mean.
        val entity = SensorEventEntity(
            SequenceRepository.nextSensorEventId,
            entity, recordNumber, timestampUTC, eventCode.ordinal, value
        )
        entity.createOrUpdate()
        return entity
    }
    // endregion

    // region retrieval
    fun getEventsByRecordNumbers(recordNumbers: List<Int>): List<SensorEventEntity> {
        // Each given number is matched against the id field.
        getDefaultRealm().use { realm ->
            val results = realm.where(SensorEventEntity::class.java)
                .`in`("id", recordNumbers.toTypedArray()).findAll()
            val output = realm.copyFromRealm(results)
            return output
        }
    }

    /**
     * The event with the highest id, the latest one, or null when there are no events.
     */
    fun getLatestEvent(): SensorEventEntity? {
        getDefaultRealm().use { realm ->
            val result = realm.where(SensorEventEntity::class.java).sort("id", Sort.DESCENDING).findAll().firstOrNull()?.let {
                realm.copyFromRealm(it)
            }
            return result
        }
    }

    fun getEventsBetween(start: Date?, end: Date?): List<SensorEventEntity> {
        // Shift each bound by the DST offset in effect at that date (for example 3,600,000 ms on a
        // summer date where DST is observed, 0 on a winter date or where it is not).
        start?.addField(Calendar.MILLISECOND, if (TimeZone.getDefault().inDaylightTime(start)) TimeZone.getDefault().dstSavings else 0)
        end?.addField(Calendar.MILLISECOND, if (TimeZone.getDefault().inDaylightTime(end)) TimeZone.getDefault().dstSavings else 0)
        // When both bounds are null no range was asked for, so every stored event is returned;
        // otherwise both bounds are forced non-null, and Realm's between keeps events whose UTC
        // timestamp lies on or between them.
        val isLiveEvent = start == null && end == null
        if (isLiveEvent) {
            getDefaultRealm().use { realm ->
                val results = realm.where(SensorEventEntity::class.java).findAll()
                return realm.copyFromRealm(results)
            }
        } else {
            getDefaultRealm().use { realm ->
                val results = realm.where(SensorEventEntity::class.java)
                    .between(TimestampType.UTC.fieldName, start!!, end!!)
                    .findAll()
                return realm.copyFromRealm(results)
            }
        }
    }

    fun isActivatedForSerial(serialNumber: String): Boolean {
        // An empty serial is rejected up front, so it never matches a sensor whose serial is also
        // empty.
        if (serialNumber.isEmpty()) return false
        // Only the newest event counts. For serial "A1", a latest event of ACTIVATED for A1 gives
        // true. A newer event with another code, or for any other sensor, gives false. A missing
        // sensor or no events at all also give false.
        return getLatestEvent()?.run {
            sensor?.serialNumber == serialNumber && eventCode == SensorState2.ACTIVATED.ordinal
        } ?: false
    }
    // endregion
}
