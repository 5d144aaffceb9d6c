/*
 * Models one glucose reading persisted with Realm, holding its sensor link, time, capped, uncapped
 * and historic glucose values, and trend, alarm and data-quality state stored as raw Int codes,
 * plus attached notes. Enum-backed fields default to specific codes, and getTrend turns the stored
 * trend code back into an enum. A Long composite key built from the sensor id and lifeCount is
 * computed once, when the object is constructed.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.realm.Persisted
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

@Persisted
@Keep
open class GlucoseReadingEntity(
    @PrimaryKey var id: Int = 1,
    var sensor: SensorEntity? = null,
    var lifeCount: Int = 0,
    var timestampUTC: Date = Date(),
    var timeZone: String = "UTC",
    var currentGlucose: Double = 0.0,
    var uncappedGlucose: Double = 0.0,
    var historicGlucose: Double = 0.0,
    var resultRange: Int = RangeCategory.IN_RANGE.rawValue,
    var trend: Int = GlucoseTrend.NOT_DETERMINED.rawValue,
    var rateOfChange: Double = 0.0,
    var dqFlag: Int = 0,
    var historicDqFlag: Int = 0,
    var actionable: Int = 0,
    var sensorCondition: Int = SensorCheckResult.OK.rawValue,
    var esaDuration: Int = 0,
    var alarmPresentFlag: Int = AlarmType.LOW_ALARM.rawValue,
    var alarmRemoveFlag: Int = AlarmType.LOW_ALARM.rawValue,
    var alarmEpisodeFlag: Int = AlarmType.LOW_ALARM.rawValue,
    var glycemicAlarmStatus: Int = GlycemicAlarmStatus.ALARM_NOT_DETERMINED.rawValue,
    var projectedGlucose: Double = 0.0,
    var temperature: Int = 0,
    var rawData: String = "",
    var rssi: Int = 0,
    var isWarmup: Boolean = false,
    var viewed: Boolean = false,
    var isBackfilled: Boolean = false,
    var isHistoric: Boolean = false,
    var episodeStartFlag: Int = 0,
    var uncappedHistoric: Double = 0.0
) : RealmObject() {
    /**
     * This is evaluated only at construction from the constructor arguments, so assigning sensor
     * or lifeCount afterwards leaves the key unchanged.
     */
    var compositeKey = generateCompositeKey(sensor, lifeCount)
    var notes = RealmList<NotesEntity>()

    var extendedUDOflag: Int = ReadingArrival.firstAfterTimeChange.rawValue
        set(value) {
            // Stores the assigned value as the flags
            field = value
        }

    /**
     * Puts the sensor id in the upper 32 bits and adds lifeCount below it: sensor id 3 with
     * lifeCount 5 gives 3 × 2^32 + 5 = 12884901893, while a null sensor or id yields just
     * lifeCount.
     */
    fun generateCompositeKey(sensor: SensorEntity?, lifeCount: Int): Long {
        val sensorId = sensor?.id?.toLong() ?: 0L
        return (sensorId shl 32) + lifeCount
    }

    /**
     * Falls back to NOT_DETERMINED whenever fromRawValue returns null for the stored code.
     */
    fun getTrend(): GlucoseTrend { return GlucoseTrend.fromRawValue(trend) ?: GlucoseTrend.NOT_DETERMINED }
}
