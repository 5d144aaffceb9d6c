/*
 * Records alarm state changes for the current reading and tests alarm bit flags against alarm or
 * notification types. handleAlarmDismissAndClearState reads the current and previous flags of
 * AppCore.currentReading and stores an alarm detail through AlarmDetailManager. It then posts an
 * upload event on the EventBus with that detail's id, all on the IO dispatcher. The private
 * mappers turn a GlucoseNotificationType into a flag test or an AlarmType code, and the public
 * checks test the flags for an AlarmType.
 */
package com.renlalio.trident.app.util

import com.renlalio.trident.app.database.RealmDatabase
import com.renlalio.trident.app.database.managers.AlarmDetailManager
import com.renlalio.trident.app.database.managers.AlarmType
import com.renlalio.trident.app.entities.AlarmEventType
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

// Alarm bit flags: 1 = low, 2 = high, 4 = fixed low, 8 = signal loss.
object RealtimeReadingEventUtil {

    /**
     * The alarm detail receives both readings' flags and whether the chosen type's bit is set in
     * each. It also receives the code from getAlarmCode. If AppCore.currentReading is null,
     * nothing is stored or posted, and the caller is released as soon as the job ends.
     */
    fun handleAlarmDismissAndClearState(
        newIsPresented: Boolean,
        isUserCleared: Boolean,
        isDismissed: Boolean,
        glucoseNotificationType: GlucoseNotificationType,
    ) {
        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                AppCore.currentReading?.let { currentReadings ->
                    val isCurrentAlarmSet =
                        isNotificationTriggered(glucoseNotificationType, currentReadings.currentAlarmFlags())
                    val isPreviousAlarmSet =
                        isNotificationTriggered(glucoseNotificationType, currentReadings.previousAlarmFlags())

                    val alarmDetailObj = AlarmDetailManager.createAlarmDetail(
                        currentReadings.recordId(),
                        AlarmEventType.AlarmStateChanged.rawValue,
                        AppClock.getCurrentTime(),
                        getAlarmCode(glucoseNotificationType),
                        isPreviousAlarmSet,
                        isDismissed,
                        isCurrentAlarmSet,
                        newIsPresented,
                        isUserCleared,
                        isDismissed,
                        false,
                        0,
                        currentReadings.previousAlarmFlags(),
                        currentReadings.currentAlarmFlags(),
                    )
                    // The event carries only the stored detail's id, so it can only be posted
                    // after createAlarmDetail has returned.
                    EventBus.getInstance().sendEvent(
                        LVDataUploadEvent(
                            alarmDetailObj.id,
                            RealmDatabase.EventType.ALARM_DETAIL
                        )
                    )
                }
            }
        }
        // Blocks the caller until the alarm detail has been stored.
        runBlocking { job.join() }
    }

    /**
     * Maps a notification type to its bit in the alarm flags. For example, flags of 6 give true
     * for HIGH_GLUCOSE (6 and 2 = 2) and false for LOW_GLUCOSE (6 and 1 = 0). SENSOR_ENDED and
     * null have no bit and give false.
     */
    private fun isNotificationTriggered(
        notification: GlucoseNotificationType?,
        alarmCode: Int,
    ): Boolean {
        val isAlarm: Boolean = when (notification) {
            GlucoseNotificationType.HIGH_GLUCOSE -> alarmCode and 2 > 0
            GlucoseNotificationType.LOW_GLUCOSE -> alarmCode and 1 > 0
            GlucoseNotificationType.SIGNAL_LOSS -> alarmCode and 8 > 0
            GlucoseNotificationType.FIX_LOW_GLUCOSE -> alarmCode and 4 > 0
            GlucoseNotificationType.SENSOR_ENDED -> false
            null -> false
        }
        return isAlarm
    }

    /**
     * SENSOR_ENDED and null both map to ALARM_NONE.
     */
    private fun getAlarmCode(type: GlucoseNotificationType?): Int {
        return when (type) {
            GlucoseNotificationType.HIGH_GLUCOSE -> AlarmType.ALARM_HIGH.rawValue
            GlucoseNotificationType.LOW_GLUCOSE -> AlarmType.ALARM_LOW.rawValue
            GlucoseNotificationType.FIX_LOW_GLUCOSE -> AlarmType.ALARM_FIXED_LOW.rawValue
            GlucoseNotificationType.SIGNAL_LOSS -> AlarmType.ALARM_SIGNAL_LOSS.rawValue
            GlucoseNotificationType.SENSOR_ENDED -> AlarmType.ALARM_NONE.rawValue
            null -> AlarmType.ALARM_NONE.rawValue
        }
    }

    /**
     * Applies the same masks as isAlarmSet, and ALARM_NONE is never enabled.
     */
    fun isAlarmEnabled(type: AlarmType, alarmCode: Int): Boolean {
        return when (type) {
            AlarmType.ALARM_LOW -> alarmCode and 1 > 0
            AlarmType.ALARM_FIXED_LOW -> alarmCode and 4 > 0
            AlarmType.ALARM_HIGH -> alarmCode and 2 > 0
            AlarmType.ALARM_SIGNAL_LOSS -> alarmCode and 8 > 0
            AlarmType.ALARM_NONE -> false
        }
    }

    fun isAlarmSet(type: AlarmType, alarmCode: Int): Boolean {
        return when (type) {
            AlarmType.ALARM_LOW -> alarmCode and 1 > 0
            AlarmType.ALARM_FIXED_LOW -> alarmCode and 4 > 0
            AlarmType.ALARM_HIGH -> alarmCode and 2 > 0
            AlarmType.ALARM_SIGNAL_LOSS -> alarmCode and 8 > 0
            AlarmType.ALARM_NONE -> false
        }
    }

    /**
     * Works like isAlarmSet, except that ALARM_NONE gives true whatever the flags are. A code of 0
     * therefore passes only for ALARM_NONE.
     */
    fun isAlarmOrNone(type: AlarmType, alarmCode: Int): Boolean {
        return when (type) {
            AlarmType.ALARM_LOW -> alarmCode and 1 > 0
            AlarmType.ALARM_FIXED_LOW -> alarmCode and 4 > 0
            AlarmType.ALARM_HIGH -> alarmCode and 2 > 0
            AlarmType.ALARM_SIGNAL_LOSS -> alarmCode and 8 > 0
            AlarmType.ALARM_NONE -> true
        }
    }
}
