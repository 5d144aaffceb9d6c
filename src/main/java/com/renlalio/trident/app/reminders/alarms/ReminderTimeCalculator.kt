/*
 * Date helpers and alarm plumbing for reminders. They decide whether a reminder is due today,
 * compute the next daily occurrence of a clock time, find the soonest pending expiry, walk a
 * weekday bitmask, and build the broadcast PendingIntent that the scheduler passes to
 * AlarmManager. Calendar work runs in the device's default time zone, while weekday checks go
 * through Joda time and the app's time functions. Only updateAlarmFiringTime writes to the
 * repository.
 */
package com.renlalio.trident.app.reminders.alarms

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.services.clock.GlobalAlarmReceiver
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.getDayOfMonth
import com.renlalio.trident.app.util.getDayOfWeek
import com.renlalio.trident.app.util.getHourOfDay
import com.renlalio.trident.app.util.getMinute
import com.renlalio.trident.app.util.isBitSet
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

object ReminderTimeCalculator {

    /**
     * Shifts the 1 to 7 value from getDayOfWeek down to a 0 to 6 index; any other value throws.
     */
    private fun Date.getDayOfWeekIndex(): Int {
        when (this.getDayOfWeek()) {
            1 -> {
                return 0
            }
            2 -> {
                return 1
            }
            3 -> {
                return 2
            }
            4 -> {
                return 3
            }
            5 -> {
                return 4
            }
            6 -> {
                return 5
            }
            7 -> {
                return 6
            }
        }

        throw IllegalArgumentException()
    }

    /**
     * Only the calendar date counts, not the time of day, and it is taken from the system clock in
     * the default zone.
     */
    fun isFiringToday(reminder: ReminderEntity): Boolean {
        // The day of the month, the month and the year of the firing time are compared with today.
        val alarmDay = reminder.alarmFiringTime.getDayOfMonth()
        val today = Calendar.getInstance().time.getDayOfMonth()
        val alarmCal = Calendar.getInstance().apply { time = reminder.alarmFiringTime }
        val nowCal = Calendar.getInstance()

        return alarmDay == today &&
            alarmCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH) &&
            alarmCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
    }

    /**
     * The date part of the input is discarded. For 07:15 checked at 10:00, today's 07:15:00 is not
     * after now, so tomorrow's 07:15:00 is returned; a time equal to now also rolls to tomorrow
     * because after is strict.
     */
    fun getNextFiringTime(alarmTime: Date): Date {
        var alarmTime = alarmTime

        val h = alarmTime.getHourOfDay()
        val m = alarmTime.getMinute()

        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, h)
        cal.set(Calendar.MINUTE, m)
        cal.set(Calendar.SECOND, 0)

        alarmTime = cal.time
        var nextTime: Date? = null
        if (alarmTime.after(AppClock.getCurrentTime()))
            nextTime = alarmTime

        if (null == nextTime) {
            // Adding a day through Calendar rolls the month and year over correctly, for example
            // 31 December to 1 January.
            cal.add(Calendar.DAY_OF_MONTH, 1)
            nextTime = cal.time
        }

        return nextTime
    }

    /**
     * Considers only enabled reminders whose expiry is now or later; the earliest one wins, ties
     * keep the first in list order, and an empty list or no match gives null.
     */
    fun findNextExpiringReminder(allReminders: List<ReminderEntity>): ReminderEntity? {
        var nextReminder: ReminderEntity? = null
        var nextExpiry: DateTime? = null

        for (entity in allReminders) {
            if (entity.enabled) {
                val expiryTime = DateTime(entity.expiryTime)
                if (expiryTime.compareTo(DateTime.now()) >= 0) {
                    val nextExpiryTime = DateTime(entity.expiryTime)
                    if (nextExpiry == null || nextExpiryTime.isBefore(nextExpiry)) {
                        nextExpiry = nextExpiryTime
                        nextReminder = entity
                    }
                }
            }
        }

        return nextReminder
    }

    /**
     * Start of the next minute: 10:42:37 becomes 10:43:00.
     */
    fun getNextMinute(): Date {
        val cal = Calendar.getInstance()
        cal.add(Calendar.MINUTE, 1)
        cal.set(Calendar.SECOND, 0)

        return cal.time
    }

    /**
     * Returns how many days after the date's weekday, counting from startIndex, the first day that
     * passes isBitSet falls. With weekday index 5, startIndex 0 and index 1 the first set day, it
     * checks 5, 6, wraps to 0, then 1 and returns 3. When no day in range matches it returns 7, or
     * startIndex itself when that is already 7 or more.
     */
    fun findNextRepeatingDay(date: Date, daysOfWeek: Int, startIndex: Int): Int {
        var index = startIndex
        var day = (date.getDayOfWeekIndex() + startIndex) % 7

        do {
            if (index >= 7) {
                break
            }

            if (daysOfWeek.isBitSet(day)) {
                break
            }

            ++index
            ++day

            // The day index wraps around past the last weekday.
            if (day == 7) day = 0

        } while (true)

        return index
    }

    fun createReminderPendingIntent(
        appContext: Context,
        reminderId: Int
    ): PendingIntent {
        val reminderintent = Intent(appContext, GlobalAlarmReceiver::class.java)
        reminderintent.putExtra(
            GlobalAlarmReceiver.FIELD_RECEIVER_ID,
            GlobalAlarmReceiver.RECEIVER_ID_REMINDER
        )
        reminderintent.putExtra(
            "FIELD_REMINDER_ENTITY_ID",
            reminderId
        )

        // The request code is the reminder id, so each reminder has one alarm slot, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent.
        return PendingIntent.getBroadcast(
            appContext, reminderId, reminderintent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun isRepeatingToday(reminderEntity: ReminderEntity): Boolean {
        // Joda numbers weekdays Monday as 1 through Sunday as 7, so each value picks its matching
        // repeat flag and the else branch is not reached.
        return when (TimeUtils.currentDateTime(AppCore.timeOsFunctions).dayOfWeek().get()) {
            DateTimeConstants.MONDAY -> {
                reminderEntity.repeatMonday
            }
            DateTimeConstants.TUESDAY -> {
                reminderEntity.repeatTuesday
            }
            DateTimeConstants.WEDNESDAY -> {
                reminderEntity.repeatWednesday
            }
            DateTimeConstants.THURSDAY -> {
                reminderEntity.repeatThursday
            }
            DateTimeConstants.FRIDAY -> {
                reminderEntity.repeatFriday
            }
            DateTimeConstants.SATURDAY -> {
                reminderEntity.repeatSaturday
            }
            DateTimeConstants.SUNDAY -> {
                reminderEntity.repeatSunday
            }
            else -> false
        }
    }

    /**
     * Changes the entity in place, records the current default zone id next to the new time, and
     * returns the repository's save result.
     */
    fun updateAlarmFiringTime(
        reminderManager: ReminderRepository,
        reminder: ReminderEntity,
        newFiringTime: Date
    ): Boolean {
        // Update Reminder.
        reminder.alarmFiringTime = newFiringTime
        reminder.timeZone = Clock.defaultTimeZone().id

        return reminderManager.saveReminder(reminder)
    }
}
