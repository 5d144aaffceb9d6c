/*
 * Keeps a service running through a chain of exact wakeup alarms. Two actions share one request
 * code and receiver class, and their intents differ only by action. Each delivery rearms the alarm
 * for the path it takes, then starts the service through Bootstrapper. The not-running path also
 * posts an app-stopped notification. A snooze option, which its getter always returns as DEFAULT,
 * can suppress the service start or the cancellation.
 */
package com.renlalio.trident.app.services.notificationReceivers

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.renlalio.trident.app.settings.constants.AppConstants
import com.renlalio.trident.app.startup.Bootstrapper

class AppStoppedAlarmReceiver : BroadcastReceiver() {
    companion object {

        private const val requestCode = 102021
        private const val ALARM_INTERVAL_MINUTES = 20
        private const val SERVICE_CHECK_MINUTES = 5
        private const val WAKE_LOCK_DURATION_SECS = 20

        private fun getAppStoppedAlarmDebugOption(): AppConstants.SnoozeOption = AppConstants.SnoozeOption.DEFAULT

        @SuppressLint("UnspecifiedImmutableFlag")
        private fun getPendingIntent(context: Context, action: String): PendingIntent {
            val intent = Intent(context, AppStoppedAlarmReceiver::class.java).also { intent ->
                intent.action = action
            }
            return PendingIntent.getBroadcast(
                context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        @JvmStatic
        fun cancelAppNotRunningAlarm(context: Context) {
            // Cancellation happens only under DEFAULT. Each action is cancelled separately because
            // the two intents do not match each other.
            if(getAppStoppedAlarmDebugOption() == AppConstants.SnoozeOption.DEFAULT){
                (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(
                    getPendingIntent(context, AppConstants.IntentActions.ALARM_APP_NOT_RUNNING)
                )

                (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(
                    getPendingIntent(context, AppConstants.IntentActions.ALARM_SERVICE_CHECK)
                )
            }
        }

        @JvmStatic
        fun scheduleAppNotRunningAlarm(context: Context) {
            // Fires 20 × 60000 = 1,200,000 ms ahead on the elapsed clock, waking the device even
            // when idle.
            context.getSystemService(AlarmManager::class.java)?.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL_MINUTES * 60000,
                getPendingIntent(context, AppConstants.IntentActions.ALARM_APP_NOT_RUNNING)
            )
        }

        @JvmStatic
        fun scheduleCheckServiceAlarm(context: Context) {
            // Fires 5 × 60000 = 300,000 ms ahead on the same clock.
            context.getSystemService(AlarmManager::class.java)?.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + SERVICE_CHECK_MINUTES * 60000,
                getPendingIntent(context, AppConstants.IntentActions.ALARM_SERVICE_CHECK)
            )
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        context ?: throw IllegalStateException("Context was null while trying to process app not running alarm")

        val debugOption = getAppStoppedAlarmDebugOption()
        // A 20-second wake lock keeps the device awake while the alarm is handled.
        Bootstrapper.acquireWakeLock(WAKE_LOCK_DURATION_SECS)

        // Any other action, including a missing intent or action, takes the service-check path.
        if (intent?.action != null && intent.action == AppConstants.IntentActions.ALARM_APP_NOT_RUNNING) {
            Bootstrapper.tridentNotificationsManager.showAppStoppedNotification()
            // Rearming comes before the early return, so the chain continues even when the service
            // start is skipped.
            scheduleAppNotRunningAlarm(context)
            if (debugOption == AppConstants.SnoozeOption.IGNORE_20) {
                "Ignoring starting of service because of debug option $debugOption"
                return
            }
            Bootstrapper.startService()
        } else
        {
            scheduleCheckServiceAlarm(context)
            if (debugOption != AppConstants.SnoozeOption.DEFAULT) {
                "Ignoring starting of service because of debug option $debugOption"
                return
            }
            Bootstrapper.startService()
        }
    }
}
