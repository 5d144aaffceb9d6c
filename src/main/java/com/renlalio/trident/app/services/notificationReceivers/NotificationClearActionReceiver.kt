package com.renlalio.trident.app.services.notificationReceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.util.GlucoseAlarmNotifier
import com.renlalio.trident.app.util.NotificationUtils

/**
 * This class, NotificationClearActionReceiver, is a broadcast receiver that handles the swipe action
 * on a notification
 */
class NotificationClearActionReceiver : BroadcastReceiver() {

    /**
     * This method notifies the alarm engine to clear the alarm represented by the given notification
     * type. If the notification type is SENSOR_ENDED, it clears a signal loss appended. Otherwise,
     * it removes the posted channel and records the alarm detail.
     *
     * @param glucoseNotificationType The type of glucose notification to be cleared
     */
    private fun notifyAlarmEngineClear(glucoseNotificationType: GlucoseNotificationType) {
        // The display is cleared for every type before the type-specific cleanup runs.
        val alarmType = glucoseNotificationType.toAlarmEngineConstant()
        Bootstrapper.alarmManager.clearAlarmDisplay(alarmType)
        // SENSOR_ENDED only clears the appended signal loss. Other types also remove their posted
        // channel and record the alarm detail.
        if (glucoseNotificationType == GlucoseNotificationType.SENSOR_ENDED) {
            NotificationUtils.clearSignalLossAppended()
        } else {
            NotificationUtils.removePostedChannel(glucoseNotificationType)
            // The second flag is set here, where the dismiss receiver sets the third.
            GlucoseAlarmNotifier.recordAlarmDetail(false, true, false, glucoseNotificationType)
        }
    }

    /**
     * This method is called when the broadcast is received. It stops the sound of the notification's
     * channel and notifies the alarm engine to clear the alarm.
     *
     * @param context The Context in which the receiver is running
     * @param intent The Intent being received
     */
    override fun onReceive(context: Context, intent: Intent) {
        val notificationId = intent.getStringExtra("Alarm_Channel_Id")
        // Sound is stopped only when the intent carries a channel ID.
        notificationId?.let {
            Bootstrapper.mediaSoundManager.stopChannel(it)
        }

        val rawType =
            intent.getIntExtra("com.freestylelibre3.app.gb.extras.NOTIFICATION_TYPE", 0)
        val type = GlucoseNotificationType.deserialize(rawType)?.let {
            notifyAlarmEngineClear(it)
            it
        }
        "Swiping notification, Channel ID: $notificationId\n type: $type"
    }
}
