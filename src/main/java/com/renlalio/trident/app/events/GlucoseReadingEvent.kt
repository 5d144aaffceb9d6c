/*
 * Carries one glucose reading as an immutable event in the database event family. The event holds
 * the sensor serial, the trend and the alarm flags. It also assembles a multi-line debug text from
 * those values.
 */
package com.renlalio.trident.app.events

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import java.util.Date

open class GlucoseReadingEvent
constructor(val sensorSerialNumber: String,
            val currentGlucose: Double,
            val projectedGlucose: Double,
            val resultRange: Int,
            val readingTimeUTC: Date,
            val lifeCount: Int,
            val dqFlag: Int,
            val trend : GlucoseTrend,
            val actionable: Boolean,
            val glycemicAlarm: GlycemicAlarmStatus,
            val alarmPresentFlag: Int,
            val alarmRemoveFlag: Int,
            val alarmEpisodeFlag: Int): DbEvent() {

    // Built once, at construction, from the constructor values. It does not clash with DbEvent's
    // private field of the same name, and since it is open, a subclass may replace it. The name
    // comes from the runtime class, so a subclass instance shows its own class name.
    open val debugDescription = "\n \t Name: ${this::class.java.simpleName}\n \t Type: ${this::class.java.simpleName}" +
                                "\n \t Current Glucose Reading: ${currentGlucose}" +
                                "\n \t Projected Glucose: $projectedGlucose" +
                                "\n \t Result Range: ${resultRange}" +
                                "\n \t Reading Time (UTC): $readingTimeUTC" +
                                "\n \t Trend: $trend" +
                                "\n \t Life Count: ${lifeCount}" +
                                "\n \t Trend: $trend" +
                                "\n \t Actionable: $actionable" +
                                "${dqFlag}" +
                                "\n \t Glycemic Alarm: $glycemicAlarm" +
                                "\n \t Alarm Present Flag: $alarmPresentFlag" +
                                "\n \t Alarm Remove Flag: $alarmRemoveFlag" +
                                "\n \t Alarm Episode Flag: $alarmEpisodeFlag"

}
