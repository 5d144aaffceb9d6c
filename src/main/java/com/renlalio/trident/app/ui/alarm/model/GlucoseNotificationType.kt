/*
 * Maps each glucose notification kind to a stored integer, a notification channel ID and an alarm
 * engine constant, and converts stored integers, their text form and alarm service request codes
 * back to a kind.
 */
package com.renlalio.trident.app.ui.alarm.model

enum class GlucoseNotificationType(val serializedValue: Int) {
    HIGH_GLUCOSE(1),
    LOW_GLUCOSE(2),
    FIX_LOW_GLUCOSE(3),
    SIGNAL_LOSS(4),
    SENSOR_ENDED(5);

    fun toChannelId(): String {
        return when (this) {
            HIGH_GLUCOSE -> "High Glucose Notification Channel ID"
            LOW_GLUCOSE -> "Low Glucose Notification Channel ID"
            FIX_LOW_GLUCOSE -> "Fixed Low Notification Channel ID"
            SIGNAL_LOSS -> "Signal Loss Notification Channel ID"
            // SENSOR_ENDED reuses the signal loss channel ID, so both kinds post to the same
            // channel.
            SENSOR_ENDED -> "Signal Loss Notification Channel ID"
        }
    }

    fun toAlarmEngineConstant(): Int {
        return when (this) {
            HIGH_GLUCOSE -> 3
            LOW_GLUCOSE -> 1
            FIX_LOW_GLUCOSE -> 2
            SIGNAL_LOSS -> 4
            SENSOR_ENDED -> 6
        }
    }

    companion object {
        fun deserialize(value: Int): GlucoseNotificationType? = values().find { it.serializedValue == value }
        /**
         * Three request codes all give SENSOR_ENDED; any code not listed gives null.
         */
        fun fromGlucoseAlarmServiceRequestCode(requestCode: Int) = when (requestCode) {
            1030, 1065, 1070 -> SENSOR_ENDED
            1025 -> HIGH_GLUCOSE
            1020 -> LOW_GLUCOSE
            1015 -> FIX_LOW_GLUCOSE
            1035 -> SIGNAL_LOSS
            else -> null
        }

        /**
         * Matches the exact decimal text, so "01" or " 1" gives null.
         */
        fun fromStringFieldValue(value: String) = values().firstOrNull { it.serializedValue.toString() == value }

    }
}
