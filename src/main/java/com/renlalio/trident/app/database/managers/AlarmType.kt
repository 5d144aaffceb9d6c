package com.renlalio.trident.app.database.managers

/**
 * Alarm Type
 */
enum class AlarmType(val rawValue: Int) {
    // Low alarm
    ALARM_LOW(0x00000001),

    // Fixed low alarm
    ALARM_FIXED_LOW(0x00000002),

    // High alarm
    ALARM_HIGH(0x00000004),

    // Signal loss alarm
    ALARM_SIGNAL_LOSS(0x00000008),

    // No alarm
    ALARM_NONE(0x00000010);

    companion object {
        /**
         * Matches one exact value only, so a combined mask such as 0x3 returns null.
         */
        fun fromRawValue(rawValue: Int): AlarmType?
                = AlarmType.values().find { it.rawValue == rawValue }
    }
}
