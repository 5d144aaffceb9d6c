/*
 * When the system reports a time zone change, this receiver reschedules every enabled reminder
 * alarm through a new ReminderAlarmScheduler built on the received context. Other actions and a
 * null context are ignored.
 */
package com.renlalio.trident.app.services.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.renlalio.trident.app.reminders.alarms.ReminderAlarmScheduler

/**
 * Receive timezone change events
 *
 */
class TimeZoneChangedReceiver : BroadcastReceiver() {

    val TAG = this::class.java.name

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {

            if (intent?.action == Intent.ACTION_TIMEZONE_CHANGED) {

                ReminderAlarmScheduler(context).rescheduleEnabledAlarms()
            }
        }
    }
}
