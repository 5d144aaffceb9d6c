package com.renlalio.trident.app.alarms.detection

/**
 * Represents different types of alarms in the system
 */
enum class AlarmType(val rawValue: Int) {
    /**
     * Raw values are distinct powers of two, so types can be combined as bits.
     */
    ALARM_LOW(1),
    ALARM_FIXED_LOW(2),
    ALARM_HIGH(4),
    ALARM_SIGNAL_LOSS(8),
    ALARM_NONE(16);
}
