/*
 * Warning kinds with integer codes 0 to 16, plus a lookup that turns a code back into its
 * constant.
 */
package com.renlalio.trident.app.alarm

enum class WarningType(val rawValue: Int) {
    NONE(0), WARNING_LOW_OUT_OF_RANGE(1), WARNING_LOW_GLUCOSE(2),
    WARNING_PROJECTED_LOW_GLUCOSE(3), WARNING_PROJECTED_HIGH_GLUCOSE(4),
    WARNING_HIGH_GLUCOSE(5), WARNING_HIGH_OUT_OF_RANGE(6),
    WARNING_SENSOR_TOO_HOT(7), WARNING_SENSOR_TOO_COLD(8),
    // Handled by the dashboard's scan-state dialog; warningIconType does not produce these.
    WARNING_HIGH(9), WARNING_LOW(10), WARNING_BLUETOOTH_OFF(11), WARNING_SIGNAL_LOSS(12),
    WARNING_LOW_BATTERY(13), WARNING_RECALLED_SENSOR(14), WARNING_REPLACE_SENSOR(15),
    WARNING_UNSUPPORTED_SENSOR(16);

    companion object {
        /**
         * Linear search over all constants. It returns the first one whose code matches, or null
         * for any unknown code such as 17 or -1.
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
