/*
 * Gathers the conditions that decide whether glucose alarms can fire. It queries notification
 * channel settings, system notification and volume state, Bluetooth, battery optimization, the
 * active sensor and the last reading event. Each private verify method returns a failure object or
 * null, and each bucket builder records one flag per channel for four channels.
 * getAlarmUnavailableStatus assembles a fixed-order status list, while verifyAlarmsPermissions
 * runs a shorter set of checks on the IO dispatcher and returns only the failures. Request codes
 * 1004 to 1007, carried by the failures, are matched again in dispatchActivityResult when a result
 * arrives for that code.
 */
package com.renlalio.trident.app.core.alarms

import android.app.Activity
import android.content.Intent

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.alarms.tutorial.prefs.AlarmTutorialPrefs
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.BatteryOptimizationFailed
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.BluetoothFailed
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.DndAccessFailed
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.NotificationChannelFailed
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.NotificationsOff
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.SensorActiveFailed
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.SensorSignalFailed
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.SeriousNotificationDndFailed
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure.SystemSoundMuted
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition.ChannelEnabled
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition.ChannelEnabledBucket
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition.ChannelImportanceSetUrgent
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition.ChannelImportanceSetUrgentBucket
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition.ChannelLockScreen
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition.ChannelLockScreenBucket
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition.ChannelSoundOn
import com.renlalio.trident.app.core.alarms.model.AlarmUnavailableCondition.ChannelSoundOnBucket
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.eventbus.Event
import com.renlalio.trident.app.util.AlarmMessages
import com.renlalio.trident.app.util.BluetoothStatus
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.freestylelibre3.app.gb.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All channel, volume and DND queries go through the injected notificationUtils. The handler keeps
 * no state beyond lastGlucoseReadingEvent and the lazily resolved application.
 */
class AlarmPermissionHandler(private val notificationUtils: NotificationUtils) {


    companion object {

        /**
         * These are the four channel IDs checked by every bucket builder, and their order sets the
         * entry order in each bucket. The same literals are repeated in
         * verifyHighRiskNotificationChannels and getAlarmUnavailableStatus, so renaming one means
         * changing those places too.
         */
        private val NotificationChannelIds = listOf(

                "High Glucose Notification Channel ID",

                "Low Glucose Notification Channel ID",

                "Fixed Low Notification Channel ID",

                "Signal Loss Notification Channel ID"

        )

    }


    /**
     * Read only by verifySensorSignalLoss, and must be set by the caller. Null or any event other
     * than AMNoMeasurementEvent counts as no signal failure.
     */
    var lastGlucoseReadingEvent: Event? = null

    /**
     * Resolved on first access and used only to load string resources for failure messages.
     */
    private val application: TridentMainApplication by lazy {

        TridentMainApplication.getInstance()

    }


    /**
     * Records one entry per channel, with the flag true unless importance is none. For example, if
     * only the signal loss channel is set to none, the bucket gets three true entries and one
     * false.
     */
    private fun getChannelEnableBucket(): ChannelEnabledBucket {

        val bucket = ChannelEnabledBucket()

        NotificationChannelIds.forEach { channelId ->

            val isChannelEnabled = !notificationUtils.isChannelImportanceNone(channelId)

            bucket.addChannelEnabled(ChannelEnabled(channelId, isChannelEnabled))

        }

        return bucket

    }


    /**
     * The flag is true unless the channel has low importance.
     */
    private fun getChannelImportanceSetUrgentBucket(): ChannelImportanceSetUrgentBucket {

        val bucket = ChannelImportanceSetUrgentBucket()

        NotificationChannelIds.forEach { channelId ->

            val isChannelSetToUrgent = !notificationUtils.isChannelLowImportance(channelId)

            bucket.addChannelSetUrgent(ChannelImportanceSetUrgent(channelId, isChannelSetToUrgent))

        }

        return bucket

    }


    /**
     * The flag passed is true when the channel is not hidden on the lock screen.
     */
    private fun getChannelLockScreenBucket(): ChannelLockScreenBucket {

        val bucket = ChannelLockScreenBucket()

        NotificationChannelIds.forEach { channelId ->

            val channelHideOnLockScreen = !notificationUtils.isLockscreenHidden(channelId)

            bucket.addChannelLockScreen(ChannelLockScreen(channelId, channelHideOnLockScreen))

        }

        return bucket

    }


    /**
     * The flag passed is true when the channel has sound.
     */
    private fun getChannelSoundOnBucket(): ChannelSoundOnBucket {

        val bucket = ChannelSoundOnBucket()

        NotificationChannelIds.forEach { channelId ->

            val channelMuted = !notificationUtils.hasNoSound(channelId)

            bucket.addChannelSound(ChannelSoundOn(channelId, channelMuted))

        }

        return bucket

    }


    /**
     * Fails with request code 1006 when the app is not exempt from battery optimization;
     * dispatchActivityResult rechecks the same setting for that code.
     */
    private fun verifyBatteryOptimizationIgnored(): AlarmConditionFailure? {

        return if (!SystemSettingsHelper.isIgnoringBatteryOptimizations) {

            BatteryOptimizationFailed(

                msg = application.getString(R.string.battery_optimization_turn_off),

                requestCode = 1006

            )

        } else {

            null

        }

    }


    /**
     * Uses request code 1004, for which dispatchActivityResult treats RESULT_OK as success.
     */
    private fun verifyBluetoothEnabled(): AlarmConditionFailure? {

        return if (!BluetoothStatus.isBluetoothEnabled()) {

            BluetoothFailed(

                    msg = application.getString(R.string.enable_bluetooth_msg_2),

                    requestCode = 1004

            )

        } else {

            null

        }

    }


    /**
     * A channel fails if it has importance none, has low importance, or is hidden on the lock
     * screen; sound is not part of this rule. All three queries run even when the first already
     * fails.
     */
    private fun verifyChannelHighImportanceRules(channelId: String): AlarmConditionFailure? {

        val noneImportance = notificationUtils.isChannelImportanceNone(channelId)

        val lowImportance = notificationUtils.isChannelLowImportance(channelId)

        val hiddenOnLockScreen = notificationUtils.isLockscreenHidden(channelId)

        return if (noneImportance || hiddenOnLockScreen || lowImportance) {

            NotificationChannelFailed(

                channelId = channelId,

                msg = AlarmMessages.buildUnavailableAlarmMessage(application)

            )

        } else {

            null

        }

    }


    /**
     * Returns null without checking access unless at least one alarm needs to override Do Not
     * Disturb. Only then does missing access produce a failure with code 1007.
     */
    private fun verifyDndAccessGranted(): AlarmConditionFailure? {

        val needsDndAccess = notificationUtils.hasAlarmWithDndOverride()

        if (!needsDndAccess) {

            return null

        }


        val hasDndAccess = notificationUtils.isDndAccessGranted()

        return if (!hasDndAccess) {

            DndAccessFailed(1007)

        } else {

            null

        }

    }


    /**
     * Checks enabled alarm types in fixed order (low, high, signal loss, fixed low) and returns
     * the first failing channel. At most one failure is reported even when several channels fail.
     */
    private fun verifyHighRiskNotificationChannels(): AlarmConditionFailure? {

        // A missing config makes enabled null, and the it == true test then skips that channel,
        // just as for a disabled alarm.
        AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.rawValue)?.enabled.let {

            if (it == true) {

                // This return inside the inline let lambda exits the whole method, not just the
                // lambda.
                verifyChannelHighImportanceRules("Low Glucose Notification Channel ID")?.let { failure ->

                    return failure

                }

            }

        }


        AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.rawValue)?.enabled.let {

            if (it == true) {

                verifyChannelHighImportanceRules("High Glucose Notification Channel ID")?.let { failure ->

                    return failure

                }

            }

        }


        AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.rawValue)?.enabled.let {

            if (it == true) {

                verifyChannelHighImportanceRules("Signal Loss Notification Channel ID")?.let { failure ->

                    return failure

                }

            }

        }


        AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.rawValue)?.enabled.let {

            if (it == true) {

                verifyChannelHighImportanceRules("Fixed Low Notification Channel ID")?.let { failure ->

                    return failure

                }

            }

        }


        // Reached only when no enabled alarm has a failing channel, including when no alarm is
        // enabled.
        return null

    }


    /**
     * Fails when SensorRepository finds no active sensor. Used only by getAlarmUnavailableStatus,
     * not by verifyAlarmsPermissions.
     */
    private fun verifySensorActive(): AlarmConditionFailure? {

        return if (SensorRepository.findActiveSensor() == null) {

            SensorActiveFailed(

                msg = application.getString(R.string.noActiveSensor)

            )

        } else {

            null

        }

    }


    /**
     * Only a last event of type AMNoMeasurementEvent counts as signal loss; any other event, or
     * null, passes.
     */
    private fun verifySensorSignalLoss(): AlarmConditionFailure? {

        return if (lastGlucoseReadingEvent is AMNoMeasurementEvent) {

            SensorSignalFailed(

                msg = application.getString(R.string.alarms_unavailable_msg8)

            )

        } else {

            null

        }

    }


    /**
     * Fails when the given channel cannot bypass DND. Called only for the fixed low channel.
     */
    private fun verifySeriousChannelsRules(channelId: String): AlarmConditionFailure? {

        return if (!notificationUtils.canBypassDnd(channelId)) {

            SeriousNotificationDndFailed(

                    channelId = channelId,

                    msg = application.getString(R.string.dnd_adjust_settings)

            )

        } else {

            null

        }

    }


    /**
     * Uses request code 1005. On return, dispatchActivityResult re-queries whether notifications
     * are enabled instead of reading resultCode.
     */
    private fun verifySystemNotificationEnabled(): AlarmConditionFailure? {

        return if (!notificationUtils.areNotificationsEnabled()) {

            NotificationsOff(

                    msg = AlarmMessages.buildUnavailableAlarmMessage(application),

                    requestCode = 1005

            )

        } else {

            null

        }

    }


    /**
     * Volume is checked only if some alarm lacks a DND override; otherwise a minimum volume is not
     * reported.
     */
    private fun verifySystemSound(): AlarmConditionFailure? {

        val needsSound = notificationUtils.hasAlarmWithoutDndOverride()

        if (!needsSound) {

            return null

        }


        return if (notificationUtils.isVolumeAtMinimum()) {

            SystemSoundMuted(

                    msg = application.getString(R.string.alarms_unavailable_msg10)

            )

        } else {

            null

        }

    }


    /**
     * Returns whether the condition behind a request code now holds. Codes 1004 and 1007 go by
     * resultCode, while 1005 and 1006 query the live setting, so the answer can be true even after
     * a cancelled result. For example, requestCode 1006 with RESULT_CANCELED still returns true if
     * the app is now exempt from battery optimization. Any other code yields false.
     */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {

        when (requestCode) {

            1004 -> {return resultCode == Activity.RESULT_OK}

            1005 -> {return notificationUtils.areNotificationsEnabled()}

            1006 -> {return SystemSettingsHelper.isIgnoringBatteryOptimizations}

            1007 -> {return resultCode == Activity.RESULT_OK}

        }


        return false

    }


    /**
     * Builds twelve entries in fixed order, where each wrapper holds its check's failure or null
     * and the four buckets hold per-channel flags. Unlike verifyAlarmsPermissions, nulls are kept
     * and the active sensor and fixed low DND checks are included. The DND access check and the
     * per-type high-risk channel check are left out.
     */
    fun getAlarmUnavailableStatus(): List<AlarmUnavailableCondition> {

        return listOf(

            AlarmUnavailableCondition.FirstTime(AlarmTutorialPrefs.isAlarmConfigTutorialCompleted()),

            AlarmUnavailableCondition.ActiveSensor(verifySensorActive()),

            AlarmUnavailableCondition.BluetoothEnabled(verifyBluetoothEnabled()),

            AlarmUnavailableCondition.NotificationsOff(verifySystemNotificationEnabled()),

            AlarmUnavailableCondition.SystemSoundMuted(verifySystemSound()),

            getChannelEnableBucket(),

            getChannelImportanceSetUrgentBucket(),

            getChannelLockScreenBucket(),

            getChannelSoundOnBucket(),

            AlarmUnavailableCondition.BatteryOptimizationOn(verifyBatteryOptimizationIgnored()),

            AlarmUnavailableCondition.FixedLowOverrideDnD(verifySeriousChannelsRules("Fixed Low Notification Channel ID")),

            AlarmUnavailableCondition.NoCurrentReadingFiveMinutes(verifySensorSignalLoss())

        )

    }


    /**
     * Runs seven checks on Dispatchers.IO and keeps only the failures, in check order. The result
     * is never empty: when every check passes it holds the single AlarmConditionFailure.Success,
     * so an all-clear result is a one-element list.
     */
    suspend fun verifyAlarmsPermissions(): List<AlarmConditionFailure> {

        return withContext(Dispatchers.IO) {

            listOf(

                    verifyDndAccessGranted(),

                    verifyBluetoothEnabled(),

                    verifySystemNotificationEnabled(),

                    verifyHighRiskNotificationChannels(),

                    verifySystemSound(),

                    verifyBatteryOptimizationIgnored(),

                    verifySensorSignalLoss()

            ).filterNotNull().toMutableList().apply {

                // For example, Bluetooth off plus minimum volume (with an alarm lacking a DND
                // override) gives [BluetoothFailed, SystemSoundMuted]; all passing gives
                // [Success].
                if (isEmpty()) {

                    add(AlarmConditionFailure.Success)

                }

            }

        }

    }


    // Permission results are always reported as handled.
    fun dispatchPermissionResults(requestCode: Int, 

                                  permissions: Array<out String>, 

                                  grantResults: IntArray,

                                  isPermissionRationale: (String) -> Boolean): Boolean {

        // Ignores every argument, so no request code is distinguished here.
        return true

    }

}
