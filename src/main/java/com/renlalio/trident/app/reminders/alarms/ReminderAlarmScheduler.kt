/*
 * Handles a fired reminder alarm intent. It loads the stored reminder by the id carried in the
 * intent, then either posts a timer notification and deletes the timer, or decides from the
 * enabled and repeat-day flags whether to post a reminder notification. Every reminder path ends
 * in scheduleNextAlarm, which saves the new firing time to the repository before arming an exact
 * AlarmManager alarm for it. rescheduleEnabledAlarms re-arms each enabled reminder from its stored
 * firing time. The alarm manager, event bus and repository are resolved lazily on first use.
 */
package com.renlalio.trident.app.reminders.alarms

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.notificationEvents.NMCategoryType
import com.renlalio.trident.app.services.notificationEvents.NMUserReminderEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserTimerEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.format2
import com.freestylelibre3.app.gb.R
import java.util.Date

class ReminderAlarmScheduler(private val context: Context) {

    private val TAG = ReminderAlarmScheduler::class.java.name
    /**
     * Added to a reminder id to form its notification id, so reminder 5 posts as notification
     * 1005.
     */
    private val NOTIFICATION_ID_OFFSET = 1000

    //region Singletons

    private val alarmManagerDelegate by lazy {
        // Uses the application from ServiceDirectory rather than the constructor context.
        ServiceDirectory.INSTANCE.application.getSystemService(AlarmManager::class.java)
    }

    private val eventBusDelegate by lazy {
        Bootstrapper.eventBus
    }

    private val reminderManagerDelegate by lazy {
        ReminderRepository
    }

    //endregion

    //region Properties

    private val alarmManager: AlarmManager
        get() {
            return alarmManagerDelegate
        }

    private val eventBus: EventBus
        get() {
            return eventBusDelegate
        }

    private val reminderManager: ReminderRepository
        get() {
            return reminderManagerDelegate
        }

    //endregion

    //region Methods

    private fun sendReminderEvent(reminderEntity: ReminderEntity) {
        // The parameter is non-null, so the safe calls only guard a null id; every reminder
        // without an id falls back to notification id 1000 and they share that one slot.
        val notificationId = reminderEntity?.id?.plus(NOTIFICATION_ID_OFFSET)?.toInt()
            ?: NOTIFICATION_ID_OFFSET

        // Carries the reminder's description, expiry time and the firing time stored at the moment
        // the event is sent.
        val reminderEvent = NMUserReminderEvent(
            context.getString(R.string.reminder),
            reminderEntity.description,
            NMCategoryType.UserReminder,
            notificationId,
            reminderEntity.expiryTime,
            reminderEntity.alarmFiringTime,
            ""
        )
        eventBus.sendEvent(reminderEvent)
    }

    private fun sendTimerEvent(reminderEntity: ReminderEntity) {

        // Same id scheme as reminder events, so a timer and a reminder with equal ids use the same
        // notification id.
        val notificationId = reminderEntity?.id?.plus(NOTIFICATION_ID_OFFSET)?.toInt()
            ?: NOTIFICATION_ID_OFFSET

        val timerEvent = NMUserTimerEvent(
            context.getString(R.string.timerExpired),
            reminderEntity.description,
            NMCategoryType.UserTimer,
            notificationId,
            ""
        )

        eventBus.sendEvent(timerEvent)
    }

    /**
     * A disabled reminder posts nothing but is still rescheduled, so its OS alarm keeps firing
     * once a day and lands here again.
     */
    private fun processAlarmReminder(entity: ReminderEntity) {
        if (entity.enabled) {
            if (entity.hasRepeatingDay()) {
                processRepeatingReminder(entity)
            } else {
                completeNonRepeatingReminder(entity)
            }
        } else {
            val message = "::processAlarmReminder ->\n" +
                    "                    | Stop Reminder processing because Enabled: false,\n" +
                    "                    | message: ${entity.description}"
            scheduleNextAlarm(entity)
        }
    }

    /**
     * The reminder is disabled and saved before the event is sent, so the next daily firing from
     * scheduleNextAlarm takes the disabled branch instead of notifying again.
     */
    private fun completeNonRepeatingReminder(entity: ReminderEntity) {
        entity.enabled = false
        reminderManager.saveReminder(entity)
        sendReminderEvent(entity)
        scheduleNextAlarm(entity)
    }

    /**
     * Notifies only when today is a repeat day and the stored firing date is today's date; in
     * every case the alarm is re-armed for the next occurrence of its clock time.
     */
    private fun processRepeatingReminder(entity: ReminderEntity) {
        val isRepeatingDay = ReminderTimeCalculator.isRepeatingToday(entity)
        val isFiringDay = ReminderTimeCalculator.isFiringToday(entity)

        // Should only ever be processed on the correct day.
        if (isRepeatingDay && isFiringDay) {
            // Check to see if we should repeat the day.
            val repeatDay = entity.getRepeatingDayEnabled()
            var fireNow = false
            // With the day's repeat off, the reminder fires once while enabled and is then
            // disabled and saved; with it on, it fires on every matching day.
            if (!repeatDay) {
                if (entity.enabled) {
                    fireNow = true
                    entity.enabled = false
                    reminderManager.saveReminder(entity)
                }
            } else {
                fireNow = true
            }

            if (fireNow) {
                sendReminderEvent(entity)
            }
        }

        scheduleNextAlarm(entity)
    }

    /**
     * Timers are never rescheduled, so each timer notifies at most once.
     */
    private fun processTimer(entity: ReminderEntity) {
        if (entity.enabled) {
            sendTimerEvent(entity)
        }

        // Remove the timer even if it wasn't enabled.
        reminderManager.deleteReminder(entity)
    }

    /**
     * Keeps only the hour and minute of the firing time: for 08:30 checked at 09:00, the next
     * alarm is tomorrow at 08:30:00.
     */
    private fun scheduleNextAlarm(entity: ReminderEntity) {
        // Schedule the next one...
        val firingTime = entity.zonedFiringTime

        val nextTime = ReminderTimeCalculator.getNextFiringTime(firingTime)
        scheduleOsAlarm(entity, nextTime)
    }

    private fun scheduleOsAlarm(entity: ReminderEntity, nextTime: Date) {
        // Throws if the reminder has no id, so only saved reminders can be scheduled.
        val id = entity.id!!.toInt()
        // The reminder id is the request code, so scheduling the same reminder again replaces its
        // earlier alarm rather than adding one.
        val pendingIntent = ReminderTimeCalculator.createReminderPendingIntent(context, id)

        val message = "::scheduleOsAlarm -> Scheduling Alarm: $id,\n" +
                "                    | Text: ${entity.description},\n" +
                "                    | On: ${nextTime.format2()} "

        // Update Reminder.
        ReminderTimeCalculator.updateAlarmFiringTime(reminderManager, entity, nextTime)

        // Schedule the alarm.
        this.alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            nextTime.time,
            pendingIntent
        )
    }

    fun processAlarmTriggerEvent(reminderIntent: Intent) {
        // Intents without the extra read as -1 and are ignored by the check below.
        val entityId = reminderIntent.getIntExtra("FIELD_REMINDER_ENTITY_ID", -1)

        if (entityId >= 0) {
            val entity = reminderManager.getReminderById(entityId)

            if (null == entity) {
                // Entity no longer exists
                val message = "::processAlarmTriggerEvent -> cancelling reminder alarm: $entityId"

                // Rebuilds the same request code and receiver intent that scheduleOsAlarm used, so
                // cancel removes the alarm of the deleted reminder.
                val applicationContext = context.applicationContext!!
                val pendingIntent =
                    ReminderTimeCalculator.createReminderPendingIntent(
                        applicationContext,
                        entityId
                    )
                alarmManager.cancel(pendingIntent)
                return
            }

            // Only type code 0 is treated as a timer; every other code goes through reminder
            // processing.
            if (entity.reminderType == ReminderType.TIMER.rawValue) {
                processTimer(entity)
            } else {
                processAlarmReminder(entity)
            }
        }

    }

    /**
     * Only REMINDER-type entries are re-armed here; timers are left as they are.
     */
    fun rescheduleEnabledAlarms() {
        val remindersToSchedule =
            reminderManager.getRemindersByType(ReminderType.REMINDER)

        val enabledReminders = remindersToSchedule.filter { it.enabled }
        enabledReminders.forEach {
            val firingTime = it.zonedFiringTime
            val currentTime = TimeUtils.currentDateTime(AppCore.timeOsFunctions).toDate()
            // A firing time still in the future is kept with its full date; one already past moves
            // to the next occurrence of its clock time, today or tomorrow.
            if (firingTime.after(currentTime)) {
                scheduleOsAlarm(it, firingTime)
            } else {
                scheduleNextAlarm(it)
            }
        }
    }

    //endregion
}
