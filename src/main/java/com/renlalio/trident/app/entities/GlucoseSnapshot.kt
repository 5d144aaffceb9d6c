package com.renlalio.trident.app.entities

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.events.GlucoseReadingFromEntityEvent
import java.util.Date

/**
 * The reading constructor throws NullPointerException when reading.sensor is null or
 * glycemicAlarmStatus is not a raw value from 0 to 5. An unknown trend falls back to
 * NOT_DETERMINED, and actionable is true only when the stored value is 1.
 */
class GlucoseSnapshot(
    val sensorSerialNumber : String, val currentGlucose: Double, val projectedGlucose: Double, val resultRange: Int, val lifeCount: Int,
    val dqFlag: Int, val readingTimeUTC: Date, val trend: GlucoseTrend, val actionable: Boolean, val glycemicAlarm: GlycemicAlarmStatus,
    val alarmPresentFlag: Int, val alarmRemoveFlag: Int, val alarmEpisodeFlag: Int) {
    /// 
    /// Initialize from a GlucoseReadingFromEntityEvent
    /// 
    constructor(event: GlucoseReadingFromEntityEvent) :
            this(
            event.sensorSerialNumber,
            event.currentGlucose,
            event.projectedGlucose,
            event.resultRange,
            event.lifeCount,
            event.dqFlag,
            event.readingTimeUTC,
            event.trend,
            event.actionable,
            event.glycemicAlarm,
            event.alarmPresentFlag,
            event.alarmRemoveFlag,
            event.alarmEpisodeFlag)

    /// 
    /// Initialize from a GlucoseReadingEntity. Defaults to NOT_DETERMINED if the trend raw value is invalid.
    /// 
    /// <param name="reading">Reading info</param>
    constructor(reading: GlucoseReadingEntity) :
            this(
            reading.sensor!!.serialNumber,
            reading.currentGlucose,
            reading.projectedGlucose,
            reading.resultRange,
            reading.lifeCount,
            reading.dqFlag,
            reading.timestampUTC,
            GlucoseTrend.fromRawValue(reading.trend) ?: GlucoseTrend.NOT_DETERMINED,
            reading.actionable == 1,
            GlycemicAlarmStatus.fromRawValue(reading.glycemicAlarmStatus)!!,
            reading.alarmPresentFlag,
            reading.alarmRemoveFlag,
            reading.alarmEpisodeFlag)
}
