/*
 * Stops and clears alarm notifications when the activity starts or receives an intent. Both intent
 * entry points keep the intent and pass it to processNotificationTap. That method stops the tapped
 * channel's sound and, for a known glucose type, removes its posted channel, dismisses the alarm
 * and records the detail. activityStart sets a flag only when there is an active sensor that is
 * past warmup. processOnGoingGlucoseAlarms must run after it, since it acts only while that flag
 * is set.
 */
package com.renlalio.trident.app.core.alarms

import android.app.NotificationManager
import android.content.Intent
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.services.MediaSoundManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.util.GlucoseAlarmNotifier
import com.renlalio.trident.app.util.NotificationUtils

class PostedAlarmsHandler(
    private val sensorEntityManager: SensorRepository
) {

    private val TAG: String = PostedAlarmsHandler::class.java.name
    private var launchIntent: Intent? = null
    private val notificationManager: NotificationManager =
        Bootstrapper.notificationManager
    private val notificationUtils: NotificationUtils =
        Bootstrapper.notificationUtils
    /**
     * Set by activityStart and reset by processOnGoingGlucoseAlarms, so ongoing alarms are handled
     * once for each time the flag is set.
     */
    private var shouldCheckOngoingAlarms:Boolean = false
    private val mediaSoundManager: MediaSoundManager =
        Bootstrapper.mediaSoundManager
    private val alarmManager: AlarmManager =
        Bootstrapper.alarmManager

    private fun handleGlucoseNotifications(dismissedGlucoseType: GlucoseNotificationType) {
        // The alarm is dismissed and recorded only when a channel of this type was still posted;
        // otherwise the tap does nothing more here.
        if (notificationUtils.removePostedChannel(dismissedGlucoseType)) {
            val alarmEngineType = dismissedGlucoseType.toAlarmEngineConstant()
            alarmManager.dismissAlarm(alarmEngineType)
            GlucoseAlarmNotifier.recordAlarmDetail(
                presentFlag = false,
                removeFlag = false,
                actionable = true,
                glucoseNotificationType = dismissedGlucoseType
            )
        }
    }

    private fun handleSensorEndedNotifications() {
        if (NotificationUtils.isSignalLossAppended()) {
            NotificationUtils.clearSignalLossAppended()
        }
    }

    private fun processNotificationTap(intent: Intent) {
        // Intents without the alarm channel extra return here, so nothing is stopped or dismissed.
        val channelId = intent.getStringExtra("Alarm_Channel_Id") ?: return
        "::processNotificationTap() for channelId = " + channelId

        mediaSoundManager.stopChannel(channelId)

        val intentTypeId = intent.getIntExtra("com.freestylelibre3.app.gb.extras.NOTIFICATION_TYPE", -1)
        // If deserialize gives null, the method returns after the sound stop above, and
        // handleSensorEndedNotifications is skipped as well.
        val dismissedGlucoseType = GlucoseNotificationType.deserialize(intentTypeId) ?: return
        handleGlucoseNotifications(dismissedGlucoseType)
        handleSensorEndedNotifications()
    }

    // Ids of the ongoing glucose reminder notifications
    private fun removeAllOnGoingGlucoseNotifications() {
        notificationManager.cancel(1035)
        notificationManager.cancel(1015)
        notificationManager.cancel(1020)
        notificationManager.cancel(1025)
    }

    fun activityOnCreate(intent: Intent) {
        launchIntent = intent
        processNotificationTap(intent)
    }

    fun activityOnNewIntent(intent: Intent) {
        launchIntent = intent
        processNotificationTap(intent)
    }

    fun activityStart() {
        val hasEntity = sensorEntityManager.findActiveSensor() != null
        val isWarmingUp = sensorEntityManager.isWarmupInProgress()

        if(hasEntity && !isWarmingUp) {
            shouldCheckOngoingAlarms = true
        }
    }

    fun processOnGoingGlucoseAlarms() {
        if(!shouldCheckOngoingAlarms) {
            return
        }

        // Only the one type that getPostedGlucoseType returns is recorded; then the reminder
        // notifications are cancelled and stopPostedAlarms is called.
        if(NotificationUtils.hasPostedChannels()) {
            val unaddressedNotification = NotificationUtils.getPostedGlucoseType()
            if(unaddressedNotification != null) {
                GlucoseAlarmNotifier.recordAlarmDetail(false,
                    false,
                    true,
                    unaddressedNotification)
            }
            removeAllOnGoingGlucoseNotifications()
            NotificationUtils.stopPostedAlarms(mediaSoundManager, alarmManager)
        }

        // Cleared on every path past the first check, even when nothing was posted, so later calls
        // do nothing until activityStart sets it again.
        shouldCheckOngoingAlarms = false
    }
}
