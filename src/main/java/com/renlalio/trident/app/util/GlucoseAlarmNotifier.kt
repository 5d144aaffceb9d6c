/*
 * Turns glucose alarm states into alarm-detail records and queues them for LibreView upload. Alarm
 * types map to single bits: low is 1, high is 2, fixed low is 4 and signal loss is 8.
 * recordAlarmDetail takes the current reading's episode and remove masks and tests the
 * notification type's bit in each. It then creates the detail through AlarmEventRecorder and posts
 * an upload event that carries the new detail's id on the EventBus.
 */
package com.renlalio.trident.app.util

import com.renlalio.trident.app.sensor.RealmInitializer
import com.renlalio.trident.app.alarms.detection.AlarmEventRecorder
import com.renlalio.trident.app.alarms.detection.AlarmType
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent

/**
 * Helper for dispatching glucose-alarm detail events to LibreView.
 *
 * Alarm bitmasks: 1 = low, 2 = high, 4 = fixed low, 8 = signal loss.
 */
object GlucoseAlarmNotifier {

    /**
     * Tests one bit per notification type. For example, flags 5 (binary 0101) give true for
     * LOW_GLUCOSE because 5 and 1 is 1, and false for HIGH_GLUCOSE because 5 and 2 is 0.
     * SENSOR_ENDED and null have no bit and always give false.
     */
    private fun isNotificationTypeEnabled(
        type: GlucoseNotificationType?,
        flags: Int
    ): Boolean = when (type) {
        GlucoseNotificationType.LOW_GLUCOSE -> (flags and 1) > 0
        GlucoseNotificationType.HIGH_GLUCOSE -> (flags and 2) > 0
        GlucoseNotificationType.FIX_LOW_GLUCOSE -> (flags and 4) > 0
        GlucoseNotificationType.SIGNAL_LOSS -> (flags and 8) > 0
        GlucoseNotificationType.SENSOR_ENDED -> false
        null -> false
    }

    /**
     * Types with no matching alarm, including SENSOR_ENDED and null, are recorded as ALARM_NONE.
     */
    private fun alarmTypeFor(type: GlucoseNotificationType?): Int = when (type) {
        GlucoseNotificationType.HIGH_GLUCOSE -> AlarmType.ALARM_HIGH.getRawValue()
        GlucoseNotificationType.LOW_GLUCOSE -> AlarmType.ALARM_LOW.getRawValue()
        GlucoseNotificationType.FIX_LOW_GLUCOSE -> AlarmType.ALARM_FIXED_LOW.getRawValue()
        GlucoseNotificationType.SIGNAL_LOSS -> AlarmType.ALARM_SIGNAL_LOSS.getRawValue()
        else -> AlarmType.ALARM_NONE.getRawValue()
    }

    /**
     * The when has no else branch, so it must cover every AlarmType, and adding a new AlarmType
     * will not compile until it is handled here.
     */
    fun isAlarmEnabled(alarmType: AlarmType, alarmMask: Int): Boolean {
        return when (alarmType) {
            AlarmType.ALARM_LOW -> (alarmMask and 1) > 0
            AlarmType.ALARM_FIXED_LOW -> (alarmMask and 4) > 0
            AlarmType.ALARM_HIGH -> (alarmMask and 2) > 0
            AlarmType.ALARM_SIGNAL_LOSS -> (alarmMask and 8) > 0
            AlarmType.ALARM_NONE -> false
        }
    }

    fun isAlarmActive(alarmType: AlarmType, alarmMask: Int): Boolean {
        return when (alarmType) {
            AlarmType.ALARM_LOW -> (alarmMask and 1) > 0
            AlarmType.ALARM_FIXED_LOW -> (alarmMask and 4) > 0
            AlarmType.ALARM_HIGH -> (alarmMask and 2) > 0
            AlarmType.ALARM_SIGNAL_LOSS -> (alarmMask and 8) > 0
            AlarmType.ALARM_NONE -> false
        }
    }

    /**
     * Uses the same bit mapping as the two checks above, except that ALARM_NONE counts as set.
     */
    fun isAlarmFlagSetOrNone(alarmType: AlarmType, alarmFlag: Int): Boolean {
        return when (alarmType) {
            AlarmType.ALARM_LOW -> (alarmFlag and 1) > 0
            AlarmType.ALARM_FIXED_LOW -> (alarmFlag and 4) > 0
            AlarmType.ALARM_HIGH -> (alarmFlag and 2) > 0
            AlarmType.ALARM_SIGNAL_LOSS -> (alarmFlag and 8) > 0
            AlarmType.ALARM_NONE -> true
        }
    }

    fun recordAlarmDetail(
        presentFlag: Boolean,
        removeFlag: Boolean,
        actionable: Boolean,
        glucoseNotificationType: GlucoseNotificationType
    ) {
        AppCore.currentReading?.let { r ->
            // Skipped when there is no current reading. The first
            // check reads the episode mask and the second reads the remove mask.
            val isEnable = isNotificationTypeEnabled(glucoseNotificationType, r.alarmEpisodeFlag)
            val isActiveRemove = isNotificationTypeEnabled(glucoseNotificationType, r.alarmRemoveFlag)

            // Both dismissal fields take the actionable argument, auto-dismissal is always false
            // and the repeat count is always 0. The raw masks are stored next to the booleans
            // derived from them.
            val alarmDetail = AlarmEventRecorder.createAlarmDetail(
                lifeCount               = r.lifeCount,
                recordNumber            = EventType.AlarmStateChanged.rawValue.toLong(),
                timestampUTC            = AppClock.getCurrentTime(),
                alarmType               = alarmTypeFor(glucoseNotificationType),
                isCleared               = isActiveRemove,
                isDismissed             = actionable,
                isInEpisode             = isEnable,
                isPresented             = presentFlag,
                isUserCleared           = removeFlag,
                isUserDismissed         = actionable,
                isAutoDismissed         = false,
                repeatCount             = 0,
                alarmRemoveFlag         = r.alarmRemoveFlag,
                alarmEpisodeFlag        = r.alarmEpisodeFlag
            )

            // Only the detail's id goes on the bus, so the receiver must look the record up again
            // by that id.
            EventBus.getInstance().sendEvent(
                LVDataUploadEvent(alarmDetail.id, RealmInitializer.EventType.ALARM_DETAIL)
            )
        }
    }
}
