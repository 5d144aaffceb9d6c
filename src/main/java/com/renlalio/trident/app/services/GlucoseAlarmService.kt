/*
 * Glucose alarm work handled as a JobIntentService, with every behaviour-bearing member
 * implemented in a native library rather than in Kotlin. Kotlin keeps only the state those native
 * members can read: manager references, the current notification id, a saved do-not-disturb value
 * and a termination flag.
 */
package com.renlalio.trident.app.services

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType

class GlucoseAlarmService : JobIntentService() {

    companion object {
        /**
         * The companion is initialised together with the outer class, so the library loads before
         * any instance or companion external member can run.
         */
        init {
            // Native library holding the implementations of the external members
            System.loadLibrary("jlzaicxcpn")
        }

        /**
         * Reading either string before it is assigned throws UninitializedPropertyAccessException.
         */
        private lateinit var ALARM_NOTIFICATION_CODE: String
        private lateinit var ALARM_NOTIFICATION_DATA: String

        private val autoDismissAlarm: Boolean external get

        private val maskedMode: Boolean external get

        external fun sendNotificationOnChannel(context: Context, notificationId: Int, glucoseNotificationBundle: Bundle?)
    }

    private lateinit var mediaSoundManager: MediaSoundManager
    private lateinit var notificationManager : NotificationManager

    private var mNotificationId : Int = 0
    /**
     * Null means no do-not-disturb value has been recorded yet.
     */
    private var originalDndValue: Boolean? = null

    private var TERMINATION_ALARM_NORMAL = 0

    private val warningSignEmoji: String external get

    private val silenceNotificationSound : Uri external get

    private external fun notificationDismiss(notificationTag: String, notificationType: GlucoseNotificationType)

    private external fun revertConfigDNDOverrides(alarmConfig: AlarmConfig?, terminationAlarm: Int?)

    private external fun shouldPlayAlarmSound(alarmConfig: AlarmConfig?): Boolean

    /**
     * JobIntentService calls this on a background thread, one enqueued intent at a time.
     */
    override external fun onHandleWork(intent: Intent)

    /**
     * Holds everything needed to build one notification; destinationId may be null.
     */
    class NotificationData(
        val channelId: String,
        val soundUri: Uri,
        val title: String,
        val message: String,
        val drawable: Int,
        val dismissable: Boolean,
        val destinationId: Int?
    )
}
