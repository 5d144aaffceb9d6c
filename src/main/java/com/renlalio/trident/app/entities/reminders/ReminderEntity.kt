/*
 * Realm-persisted reminder or timer whose constructor arguments are copied into mutable fields in
 * init. repeatType is a bit field: bits 0 to 6 mark Sunday through Saturday, and bit 7 enables
 * repetition. intervalMillis is read either as a duration from createdTime for timers or, through
 * toHoursMinutes, as a time of day. For non-timers, expiryTime moves the firing time, re-expressed
 * in the default zone, to today, tomorrow or the next repeat day from ReminderTimeCalculator.
 */
package com.renlalio.trident.app.entities.reminders

import android.icu.util.Calendar
import androidx.annotation.Keep
import com.renlalio.trident.app.realm.Persisted
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.reminders.alarms.GlucoseAlarmType
import com.renlalio.trident.app.reminders.alarms.ReminderTimeCalculator
import com.renlalio.trident.app.reminders.alarms.ReminderType
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.clearBit
import com.renlalio.trident.app.util.getDayOfMonth
import com.renlalio.trident.app.util.getHourOfDay
import com.renlalio.trident.app.util.getMinute
import com.renlalio.trident.app.util.getMonth
import com.renlalio.trident.app.util.getYear as getCalendarYear
import com.renlalio.trident.app.util.isBitSet
import com.renlalio.trident.app.util.setBit
import com.renlalio.trident.app.util.toHoursMinutes
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

@Keep
@Persisted
open class ReminderEntity(
    id: Long? = 1,
    reminderType: Int = ReminderType.REMINDER.rawValue,
    enabled: Boolean = false,
    reminderCode: Int = 0,
    repeatType: Int = REPEAT_TYPE_NONE,
    description: String = "",
    intervalMillis: Int = 0,
    intervalType: Int = 0,
    createdTime: Date = AppClock.getCurrentTime(),
    alarmFiringTime: Date = AppClock.getCurrentTime(),
    timeZone: String = "UTC"
) : RealmObject(), Serializable {

    companion object {
        const val REPEAT_TYPE_NONE = 0
        /**
         * Covers only the weekday bits 0 to 6, so the repeat-enabled bit 7 never counts as a
         * repeating day.
         */
        const val REPEAT_ENABLE_FLAG_MASK = 0x7f
    }

    @PrimaryKey
    var id: Long? = null

    var reminderType = 0

    var enabled = false

    var reminderCode = 0

    var repeatType = 0

    var description = ""

    var createdTime: Date = Date()

    var intervalMillis = 0

    var intervalType = 0

    var alarmFiringTime: Date = Date()

    var timeZone = ""

    init {
        this.id = id
        this.reminderType = reminderType
        this.enabled = enabled
        this.reminderCode = reminderCode
        this.repeatType = repeatType
        this.description = description
        this.intervalMillis = intervalMillis
        this.intervalType = intervalType
        this.createdTime = createdTime
        this.alarmFiringTime = alarmFiringTime
        this.timeZone = timeZone
    }

    /**
     * The getter matches intervalType against GlucoseAlarmType.value and returns AUTOMATIC when
     * nothing matches; the setter stores the ordinal.
     */
    var timerType: GlucoseAlarmType
        get() = GlucoseAlarmType.values().firstOrNull { it.value == intervalType } ?: GlucoseAlarmType.AUTOMATIC
        set(value) {
            intervalType = value.ordinal
        }

    /**
     * Example: 0x81 masks to 0x01, so true; 0x80 masks to 0, so false.
     */
    fun hasRepeatingDay(): Boolean = repeatType and REPEAT_ENABLE_FLAG_MASK > 0

    /**
     * True for 0x7f or 0xff alike, since bit 7 is masked off.
     */
    fun allDaysRepeating(): Boolean = repeatType and REPEAT_ENABLE_FLAG_MASK == REPEAT_ENABLE_FLAG_MASK

    val repeatSunday: Boolean
        get() = repeatType.isBitSet(0)

    val repeatMonday: Boolean
        get() = repeatType.isBitSet(1)

    val repeatTuesday: Boolean
        get() = repeatType.isBitSet(2)

    val repeatWednesday: Boolean
        get() = repeatType.isBitSet(3)

    val repeatThursday: Boolean
        get() = repeatType.isBitSet(4)

    val repeatFriday: Boolean
        get() = repeatType.isBitSet(5)

    val repeatSaturday: Boolean
        get() = repeatType.isBitSet(6)

    /**
     * Index 7 addresses the repeat-enabled bit rather than a day.
     */
    fun setRepeatDayForIndex(dayIndex: Int, isCheck: Boolean) {
        repeatType = if (isCheck) repeatType.setBit(dayIndex) else repeatType.clearBit(dayIndex)
    }

    // Shifts the existing bits left and appends one bit per day
    fun updateRepeats(daysOfWeek: Array<Boolean>) = daysOfWeek.forEach {
        // Starting from 0, [true, false, true] gives 0b101, so the first entry lands in the
        // highest bit, and every older bit, bit 7 included, moves up one place per entry.
        repeatType = repeatType.shl(1) + if (it) 1 else 0
    }

    fun getRepeatingDayEnabled(): Boolean {
        return repeatType.isBitSet(7)
    }

    fun setRepeatingDayEnabled(value: Boolean) {
        repeatType = if (value) {
            repeatType.setBit(7)
        } else {
            repeatType.clearBit(7)
        }
    }

    /**
     * Keeps the wall-clock time alarmFiringTime shows in the stored zone but places it in Clock's
     * default zone. For example, 08:00 in UTC stays 08:00 on a UTC+2 device, an instant two hours
     * earlier. ZoneId.of throws if timeZone is not a valid zone ID.
     */
    val zonedFiringTime: Date
        get() = Date.from(
            ZonedDateTime.ofInstant(
            alarmFiringTime.toInstant(),
            ZoneId.of(timeZone)
        ).withZoneSameLocal(Clock.defaultTimeZone().toZoneId()).toInstant())

    /**
     * Timer example: createdTime 10:00 plus intervalMillis 900000 expires at 10:15.
     */
    val expiryTime: Date
        get() = if (reminderType == ReminderType.TIMER.rawValue) Date(createdTime.time + intervalMillis) else alarmReminderExpiryDate

    /**
     * Hours times 60 plus minutes, e.g. a pair (7, 30) gives 450.
     */
    val minutesPastMidnight: Int
        get() = intervalMillis.toHoursMinutes().first * 60 + intervalMillis.toHoursMinutes().second

    /**
     * Calendar.set leaves milliseconds untouched, so they keep the instance's current value.
     */
    val dateForToday: Date
        get() = Calendar.getInstance().also {
                val currentDate = AppClock.getCurrentTime()
                it.set(
                    currentDate.getCalendarYear(),
                    currentDate.getMonth(),
                    currentDate.getDayOfMonth(),
                    intervalMillis.toHoursMinutes().first,
                    intervalMillis.toHoursMinutes().second,
                    0
                )
            }.time


    /**
     * Calendar's default leniency rolls an overflowing day forward, e.g. day 31 plus 1 becomes the
     * first of the next month.
     */
    private val alarmReminderExpiryDate: Date
        get() {
            val alarmFiringTime = this.zonedFiringTime
            val calendar = Calendar.getInstance()
            val today = AppClock.getCurrentTime()
            val alarmHour = alarmFiringTime.getHourOfDay()
            val alarmMinute = alarmFiringTime.getMinute()

            val addedDays = if (hasRepeatingDay()) {
                getNextRepeatAlarmDaysDiff(today, alarmHour, alarmMinute)
            } else {
                getNonRepeatDaysDiff(today, alarmHour, alarmMinute)
            }

            calendar.set(
                today.getCalendarYear(), today.getMonth(), today.getDayOfMonth() + addedDays,
                alarmHour, alarmMinute, 0
            )
            return calendar.time
        }

    private fun getNextRepeatAlarmDaysDiff(
        today: Date,
        alarmHour: Int,
        alarmMinute: Int
    ): Int {
        var additionalDays = 0

        // The third argument is 1 once today's alarm time has been reached and 0 otherwise. The
        // returned day count is then added to today's date.
        if (isAlarmHourEarlierThanDateHour(today, alarmHour, alarmMinute)) {
             additionalDays = ReminderTimeCalculator.findNextRepeatingDay(today, repeatType, 1)
        } else {
             additionalDays =  ReminderTimeCalculator.findNextRepeatingDay(today, repeatType, 0)
        }
        return additionalDays
    }

    private fun getNonRepeatDaysDiff(today: Date, alarmHour: Int, alarmMinute: Int): Int {
        val alarmEarlier =
            isAlarmHourEarlierThanDateHour(today, alarmHour, alarmMinute)
        return if (alarmEarlier) 1 else 0 // Tomorrow, else today
    }

    private fun isAlarmHourEarlierThanDateHour(
        date: Date,
        alarmHour: Int,
        alarmMinute: Int
    ): Boolean {
        // Equal time counts as earlier: at 08:30 an 08:30 alarm yields true, so a one-off alarm
        // moves to tomorrow, while at 08:29 it stays today.
        val dateHour = date.getHourOfDay()
        return if (dateHour == alarmHour) {
            date.getMinute() >= alarmMinute
        } else dateHour > alarmHour
    }

    /**
     * Compares only the two arguments' ids, ignoring this instance; two null ids compare equal.
     */
    fun isEqual(lhs : ReminderEntity, rhs : ReminderEntity): Boolean {
        return lhs.id == rhs.id
    }

    /**
     * Reading expiryTime here runs the zone and calendar logic for non-timers, so this can throw
     * wherever zonedFiringTime does.
     */
    override fun toString(): String =
        """ReminderEntity(
            id=${id},
            reminderType=${reminderType}, 
            enabled=${enabled}, 
            reminderCode=${reminderCode}, 
            repeatType=${repeatType}, 
            description=${description}, 
            createdTime=${createdTime},
            intervalMillis=${intervalMillis}, 
            intervalType=${intervalType},
            expiryTime=${expiryTime},
            alarmFiringTime=${alarmFiringTime},
            timeZone=${timeZone})
            """

}
