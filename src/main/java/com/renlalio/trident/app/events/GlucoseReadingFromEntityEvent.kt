/*
 * Builds a reading event from a stored entity. A missing sensor, or a null alarm status lookup,
 * throws through !!. An unknown trend becomes NOT_DETERMINED, and any positive actionable value
 * means true.
 */
package com.renlalio.trident.app.events

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.GlycemicAlarmStatus

class GlucoseReadingFromEntityEvent(reading: GlucoseReadingEntity) :
    GlucoseReadingEvent(reading.sensor!!.serialNumber, reading.currentGlucose, reading.projectedGlucose, reading.resultRange,
        reading.timestampUTC, reading.lifeCount, reading.dqFlag,
        GlucoseTrend.fromRawValue(reading.trend)?: GlucoseTrend.NOT_DETERMINED, reading.actionable > 0, GlycemicAlarmStatus.fromRawValue(reading.glycemicAlarmStatus)!!,
        reading.alarmPresentFlag, reading.alarmRemoveFlag, reading.alarmEpisodeFlag) {
}
