/*
 * Builds the two snapshots the current-reading cache falls back on: one wrapping the latest stored
 * reading of the active sensor, and a zero-valued placeholder; the JvmName makes Java callers see
 * these as static methods of ACCurrentReadingManagerKt.
 */
@file:JvmName("ACCurrentReadingManagerKt")

package com.renlalio.trident.app.core.currentreading

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.entities.GlucoseSnapshot
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository

/**
 * Returns null when there is no active sensor or that sensor has no latest reading, and otherwise
 * wraps the stored reading in a snapshot.
 */
internal fun latestReading(): GlucoseSnapshot? {
    val sensor = SensorRepository.findActiveSensor()
    val reading = if (sensor == null) {
        null
    } else {
        GlucoseReadingRepository.getLatestReadingForSensor(sensor)
    }
    return reading?.let { GlucoseSnapshot(it) }
}

/**
 * Every number and flag is zero and trend and alarm are undetermined, but the time is the current
 * clock time, not a fixed value.
 */
internal fun zeroReading(): GlucoseSnapshot {
    return GlucoseSnapshot(
        sensorSerialNumber = "",
        currentGlucose = 0.0,
        projectedGlucose = 0.0,
        resultRange = 0,
        lifeCount = 0,
        dqFlag = 0,
        readingTimeUTC = AppClock.getCurrentTime(),
        trend = GlucoseTrend.NOT_DETERMINED,
        actionable = false,
        glycemicAlarm = GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
        alarmPresentFlag = 0,
        alarmRemoveFlag = 0,
        alarmEpisodeFlag = 0,
    )
}
