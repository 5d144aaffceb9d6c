/*
 * Writes glucose readings into the app's repositories for the report tests, all attached to one
 * ACTIVE sensor created when the class is built.
 */
package com.renlalio.trident.app.ui.stats

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.SensorCheckResult
import org.joda.time.DateTime
import java.util.TimeZone

/** Stores readings, oldest first, through the app's repositories for the report tests. */
class StoredReadings {
    /**
     * The sensor's start lies 100 days back, earlier than any reading the tests store; the oldest
     * is 80 days back.
     */
    private val sensor = SensorRepository.createSensor(
        1, "REPORTS-1", "uid-reports", 1, 1, 3, "hw", "sw", "fw", DateTime.now().minusDays(100).toDate(), "pin",
        0, 20160, 0, 0, SensorState2.ACTIVE.rawValue, 7L, null, 1, 0
    )
    private var lifeCount = 0

    fun store(time: DateTime, mgdl: Double, viewed: Boolean = true) {
        // Each store raises lifeCount by 5 before saving, so successive readings get 5, 10, 15 and
        // so on.
        lifeCount += 5
        // The same mgdl value fills each glucose field the call takes.
        GlucoseReadingRepository.createReading(
            sensor, lifeCount, time.toDate(), TimeZone.getDefault().id, mgdl, mgdl, mgdl, 0, GlucoseTrend.STABLE,
            0.0, 0, 0, 1, SensorCheckResult.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, mgdl, 0, "", 0,
            false, viewed, 0, mgdl
        )
    }

    companion object {
        /**
         * Starts from midnight today, steps back the given number of calendar days and sets the
         * hour and minute; for example, daysAgoAt(3, 10) is 10:00 three days ago in the default
         * time zone.
         */
        fun daysAgoAt(days: Int, hour: Int, minute: Int = 0): DateTime =
            DateTime.now().withTimeAtStartOfDay().minusDays(days).withHourOfDay(hour).withMinuteOfHour(minute)
    }
}
