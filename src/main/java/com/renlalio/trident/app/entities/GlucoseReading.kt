/*
 * Holds one glucose reading and, at construction, turns its zoned timestamp into Date values
 * shifted to the device's default zone and to UTC. The init block copies the constructor
 * parameters into fields with private setters. It also derives the DST offsets, a rounded value
 * and a truncated integer copy of the raw glucose. The nested ReadingRange maps raw range codes to
 * enum constants, and getUdoState tests single bits of the stored extended flag.
 */
package com.renlalio.trident.app.entities

import com.renlalio.trident.app.alarms.GlucoseFormat
import com.renlalio.trident.app.alarms.GlucoseTrend
import java.time.ZonedDateTime
import java.util.Date
import java.util.TimeZone

open class GlucoseReading(
    recordNumber : Long,
    sensorSerialNumber : String,
    zonedTimestamp : ZonedDateTime,
    rawGlucoseValue : Double,
    isRealTime : Boolean,
    trend : GlucoseTrend,
    isActionable : Boolean,
    lifeCount : Int,
    alarmPresentFlag : Int,
    alarmRemoveFlag : Int,
    alarmEpisodeFlag : Int,
    glycemicAlarmStatus : GlycemicAlarmStatus,
    uncappedGlucose : Double,
    historicGlucose : Double,
    isViewed : Boolean,
    extendedUDOflag : Int,
    readingRange: ReadingRange,
    adjustUtc : Boolean
    ) {
    var sensorSerialNumber = ""
        private set

    /**
     * Starts at now(). The initializers of timestampUTC, timestampLocal and timeZone below run
     * before init and read this value, and init then recomputes all three from the constructor's
     * timestamp.
     */
    var zonedTimestamp : ZonedDateTime = ZonedDateTime.now()
        private set

    var timestampUTC : Date = Date(this.zonedTimestamp.toEpochSecond())

    var timestampLocal: Date = Date(this.zonedTimestamp.toEpochSecond())
        private set

    var timeZone: TimeZone = TimeZone.getTimeZone(this.zonedTimestamp.zone)
        private set

    var trendArrow: GlucoseTrend = GlucoseTrend.NOT_DETERMINED
        private set

    var glycemicAlarmStatus: GlycemicAlarmStatus = GlycemicAlarmStatus.ALARM_NOT_DETERMINED
        private set

    var isActionable: Boolean? = false
        private set

    var readingRange : ReadingRange = ReadingRange.inRange
        private set

    var recordNumber: Long = recordNumber
        private set

    /**
     * Daylight-saving shifts in milliseconds, set in init: the first for the reading's own zone,
     * the second for the device's default zone, each tested at the reading's instant and 0 outside
     * DST.
     */
    private var originalDstOffset = 0
    private var currentDstOffset = 0

    private var rawGlucoseValue: Double = 0.0

    var isRealTime : Boolean = false
        private  set

    var lifeCount = 0
        private set

    private var uncappedGlucose : Double = 0.0

    var historicGlucose : Double = 0.0
        private set

    private var alarmPresentFlag : Int = 0
    private var alarmRemoveFlag : Int = 0
    private var alarmEpisodeFlag : Int = 0

    var convertedGlucoseValue : Double = 0.0
        private set


    var glucoseMgdL : Int = 0
        private set

    private var fromSelectedSensor : Boolean = false

    private var millisecondsTimeChangeSincePrevious : Long = 0

    var isViewed = false
        private set

    private var extendedUDOflag : Int = 0

    enum class ReadingRange(val rawValue: Int) {
        inRange(0x00),
        belowRange(0x01),
        aboveRange(0x02);

        companion object {
            /**
             * Codes outside 0x00 to 0x02, such as 0x03, fall back to inRange instead of failing.
             */
            fun fromRawValue(rawValue: Int): ReadingRange {
                return when (rawValue) {
                    0x00 -> inRange
                    0x01 -> belowRange
                    0x02 -> aboveRange
                    else -> inRange
                }
            }
        }
    }


    init {
        this.recordNumber = recordNumber
        this.sensorSerialNumber = sensorSerialNumber
        this.zonedTimestamp = zonedTimestamp
        this.timeZone = TimeZone.getTimeZone(zonedTimestamp.zone)
        originalDstOffset = if (timeZone.inDaylightTime(Date(zonedTimestamp.toInstant().toEpochMilli()))) {
            timeZone.dstSavings
        } else { 0 }
        // Worked example for timestampLocal: a reading zone of UTC+2 and a device at UTC+0,
        // neither in DST, add 7,200,000 ms to the instant.
        currentDstOffset = if (TimeZone.getDefault().inDaylightTime(Date(zonedTimestamp.toInstant().toEpochMilli()))) {
            TimeZone.getDefault().dstSavings
        } else { 0 }
        // Shift from the reading's own zone offset to the device's zone offset
        timestampLocal = Date(zonedTimestamp.toInstant().toEpochMilli() +
                (timeZone.rawOffset + originalDstOffset - TimeZone.getDefault().rawOffset - currentDstOffset))
        // With adjustUtc, the reading's raw offset is added and the device's raw offset is
        // subtracted twice, so both zones at UTC+1 without DST give the instant minus 3,600,000
        // ms. Otherwise only the device's raw and DST offsets are subtracted.
        if(adjustUtc)
            timestampUTC = Date(zonedTimestamp.toInstant().toEpochMilli() +
                    (timeZone.rawOffset - (TimeZone.getDefault().rawOffset * 2) - currentDstOffset))
            else
                timestampUTC = Date(zonedTimestamp.toInstant().toEpochMilli() -
                        TimeZone.getDefault().rawOffset - currentDstOffset)
        this.rawGlucoseValue = rawGlucoseValue
        this.trendArrow = trend
        this.isActionable = isActionable
        this.isRealTime = isRealTime
        this.lifeCount = lifeCount
        this.glycemicAlarmStatus = glycemicAlarmStatus
        this.uncappedGlucose = uncappedGlucose
        this.historicGlucose = historicGlucose
        this.alarmPresentFlag = alarmPresentFlag
        this.alarmRemoveFlag = alarmRemoveFlag
        this.alarmEpisodeFlag = alarmEpisodeFlag
        this.convertedGlucoseValue = GlucoseFormat().roundToPrecision(rawGlucoseValue)
        this.fromSelectedSensor = false
        this.millisecondsTimeChangeSincePrevious = 0
        this.isViewed = isViewed
        this.extendedUDOflag = extendedUDOflag
        this.readingRange = readingRange

        // toInt truncates toward zero, so 123.9 gives 123, unlike the rounded
        // convertedGlucoseValue.
        this.glucoseMgdL = rawGlucoseValue.toInt()
    }

    /**
     * Shifts the flag right by the arrival's rawValue and tests the lowest bit, e.g. flag 0b0101
     * gives enable for rawValue 2 and disable for rawValue 1.
     */
    fun getUdoState(extendedUDOFlag: ReadingArrival): ToggleState {
        return if (this.extendedUDOflag.shr(extendedUDOFlag.rawValue) and 0x01 == 0x01) {
            ToggleState.enable
        } else {
            ToggleState.disable
        }
    }
}
