/*
 * Holds what the banner shows for one glucose reading, either from a current-reading change event
 * or from a stored reading entity. Both secondary constructors mark the reading as real-time. When
 * no sensor error is given and the glucose value is exactly 0.0, they also set otherError to
 * ZeroReading. The primary constructor's defaults describe a blank reading with no error set.
 */
package com.renlalio.trident.app.banner

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.core.AppCoreEvents.ACCurrentReadingChangeEvent
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.GlycemicAlarmStatus

data class BannerReading(
    var reading: Double = 0.0,
    var esaDuration: Int = 0,
    var lifeCount: Int = 0,
    var projectedReading: Double = 0.0,
    var resultRange: Int = 0,
    var trendArrow: GlucoseTrend = GlucoseTrend.NOT_DETERMINED,
    var isActionable: Boolean = false,
    var isRealTime: Boolean = false,
    var glycemicAlarmStatus: GlycemicAlarmStatus = GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
    var error: SensorError = SensorError.SENSOR_NO_ERROR,
    var otherError : ErrorCode = ErrorCode.None
) {


    constructor(aCCurrentReadingChangeEvent: ACCurrentReadingChangeEvent, esaDuration: Int, error: SensorError) : this(
        aCCurrentReadingChangeEvent.currentGlucose,
        esaDuration,
        aCCurrentReadingChangeEvent.lifeCount,
        aCCurrentReadingChangeEvent.projectedGlucose,
        aCCurrentReadingChangeEvent.resultRange,
        aCCurrentReadingChangeEvent.trend,
        aCCurrentReadingChangeEvent.actionable,
        true,
        aCCurrentReadingChangeEvent.glycemicAlarm,
        error, ErrorCode.None
    ) {
        // otherError is still None here, since the constructor passes it. So a 0.0 reading with
        // SENSOR_NO_ERROR becomes ZeroReading, while a 0.0 reading that has a sensor error keeps
        // None.
        if (otherError == ErrorCode.None && error == SensorError.SENSOR_NO_ERROR && reading == 0.0)
            otherError = ErrorCode.ZeroReading
    }

    /**
     * The entity keeps trend and actionable as raw values: an unknown trend falls back to
     * NOT_DETERMINED, and actionable is true only for 1, so 2 gives false.
     */
    constructor(glucoseReadingEntity: GlucoseReadingEntity, esaDuration: Int, error: SensorError) : this(
        glucoseReadingEntity.currentGlucose,
        esaDuration,
        glucoseReadingEntity.lifeCount,
        glucoseReadingEntity.projectedGlucose,
        glucoseReadingEntity.resultRange,
        GlucoseTrend.fromRawValue(glucoseReadingEntity.trend) ?: GlucoseTrend.NOT_DETERMINED,
        glucoseReadingEntity.actionable == 1,
        true,
        GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
        error, ErrorCode.None
    ) {
        val alarmStatus = glucoseReadingEntity.glycemicAlarmStatus
        // An unknown raw alarm status keeps the ALARM_NOT_DETERMINED passed to the primary
        // constructor.
        glycemicAlarmStatus = GlycemicAlarmStatus.fromRawValue(alarmStatus) ?: glycemicAlarmStatus
        if (otherError == ErrorCode.None && error == SensorError.SENSOR_NO_ERROR && reading == 0.0)
            otherError = ErrorCode.ZeroReading
    }
}
