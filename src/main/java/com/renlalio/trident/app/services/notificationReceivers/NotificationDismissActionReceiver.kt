package com.renlalio.trident.app.services.notificationReceivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.util.GlucoseAlarmNotifier
import com.renlalio.trident.app.util.NotificationUtils

/**
 * This class, NotificationDismissActionReceiver, is a broadcast receiver that handles the dismissal action
 * on a notification. It removes the notification banner, stops the sound of its channel and notifies
 * the alarm engine.
 */
class NotificationDismissActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        val channelId = intent.getStringExtra("Alarm_Channel_Id")
        // A missing extra reads as 0, so notification 0 is the one cancelled.
        val notificationId = intent.getIntExtra("com.freestylelibre3.app.gb.extras.NOTIFICATION_ID", 0)

        val rawDismissGlucoseNotificationType = intent.getIntExtra("com.freestylelibre3.app.gb.extras.NOTIFICATION_TYPE", 0)
        val dismissedGlucoseNotificationType =
            GlucoseNotificationType.deserialize(rawDismissGlucoseNotificationType)
        "Dismissing notification, channel ID: $channelId,\nnotification ID $notificationId,\ntype: " +
                "$dismissedGlucoseNotificationType"

        // A null context skips only the banner cancel. Sound and engine handling still run.
        cancelNotificationBanner(context, notificationId)
        stopChannelSound(channelId)
        notifyAlarmEngineDismissal(dismissedGlucoseNotificationType)
    }

    /**
     * Cancels a notification banner by its notification ID
     *
     * @param context Context of the application
     * @param notificationId ID of the notification to be cancelled
     */
    private fun cancelNotificationBanner(context: Context?, notificationId: Int) {
        (context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(
            notificationId
        )
    }

    /**
     * Notifies the alarm engine of the dismissal of a notification
     * It removes the posted channel, clears any on-going glucose alarms and records the alarm detail
     *
     * @param dismissedNotificationType Type of the dismissed notification
     */
    private fun notifyAlarmEngineDismissal(dismissedNotificationType: GlucoseNotificationType?) {
        // An unknown type returns here, after the banner and sound have already been handled.
        if (dismissedNotificationType == null) {
            return
        }

        if (dismissedNotificationType == GlucoseNotificationType.SENSOR_ENDED) {
            NotificationUtils.clearSignalLossAppended()
        } else {
            NotificationUtils.removePostedChannel(dismissedNotificationType)
            // Unlike a swipe-clear, a dismissal also ends all ongoing glucose alarms.
            Bootstrapper.alarmManager.dismissOnGoingGlucoseAlarms()
            // The third flag is set here, where the clear receiver sets the second.
            GlucoseAlarmNotifier.recordAlarmDetail(
                false, false, true, dismissedNotificationType
            )
        }
    }

    /**
     * Stops the sound for a given channel ID. If the channel ID is null, no action is taken
     *
     * @param channelId ID of the channel whose sound needs to be stopped
     */
    private fun stopChannelSound(channelId: String?) {
        if (channelId == null) {
            return
        }

        Bootstrapper.mediaSoundManager.stopChannel(channelId)
    }
}
