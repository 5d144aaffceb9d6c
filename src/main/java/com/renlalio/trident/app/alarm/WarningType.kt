package com.renlalio.trident.app.alarm

enum class WarningType(val rawValue: Int) {
    NONE(0), WARNING_LOW_OUT_OF_RANGE(1), WARNING_LOW_GLUCOSE(2),
    WARNING_PROJECTED_LOW_GLUCOSE(3), WARNING_PROJECTED_HIGH_GLUCOSE(4),
    WARNING_HIGH_GLUCOSE(5), WARNING_HIGH_OUT_OF_RANGE(6),
    WARNING_SENSOR_TOO_HOT(7), WARNING_SENSOR_TOO_COLD(8);

    companion object {
        /**
         * Linear search over all values. An unlisted code such as 9 or -1 returns null.
         */
        fun fromRawValue(rawValue: Int): WarningType? {
            for (glyAlarm in values()) {
                if (glyAlarm.rawValue == rawValue)
                    return glyAlarm
            }
            return null
        }
    }
}
