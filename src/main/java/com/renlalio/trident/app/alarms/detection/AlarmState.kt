package com.renlalio.trident.app.alarms.detection

/**
 * Represents the state of an alarm
 */
enum class AlarmState(val rawValue: Int) {
    ALARM_STATE_INACTIVE(0),
    ALARM_STATE_PRESENTED(1),
    ALARM_STATE_EVALUATION(2),
    ALARM_STATE_SNOOZED(3),
    ALARM_STATE_DISMISSED(4),
    ALARM_STATE_PENDING_REMOVAL(5),
    ALARM_STATE_AUTO_DISMISSED(6),
    ALARM_STATE_USER_CLEARED(7),
    ALARM_STATE_PRESENTED_AND_USER_CLEARED(8);
}
