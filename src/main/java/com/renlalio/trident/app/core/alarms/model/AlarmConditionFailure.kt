/*
 * Closed set of outcomes for an alarm condition check: Success or one kind of failure, each
 * carrying the message, request code or channel id it needs. Because the class is sealed, a when
 * over it can cover every case. MissedNotificationHandler keeps its saved record only for
 * NotificationsOff.
 */
package com.renlalio.trident.app.core.alarms.model

sealed class AlarmConditionFailure {
    object Success : AlarmConditionFailure()
    data class NotificationsOff(val msg: String, val requestCode: Int) : AlarmConditionFailure()
    data class BluetoothFailed(val msg: String, val requestCode: Int) : AlarmConditionFailure()
    data class BatteryOptimizationFailed(val msg: String, val requestCode: Int) : AlarmConditionFailure()
    data class DndAccessFailed(val requestCode: Int) : AlarmConditionFailure()
    data class SensorActiveFailed(val msg: String) : AlarmConditionFailure()
    data class SensorSignalFailed(val msg: String) : AlarmConditionFailure()
    data class SystemSoundMuted(val msg: String) : AlarmConditionFailure()
    data class NotificationChannelFailed(val channelId: String, val msg: String) : AlarmConditionFailure()

    data class SeriousNotificationDndFailed(val channelId: String, val msg: String) : AlarmConditionFailure()
}
