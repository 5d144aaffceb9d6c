/*
 * Maps stored integer codes to glucose alarm kinds; fromValue throws NoSuchElementException when
 * no constant matches.
 */
package com.renlalio.trident.app.reminders.alarms

enum class GlucoseAlarmType(val value: Int) {
    AUTOMATIC(0),
    LOW_GLUCOSE(1),     // Low glucose alarm
    HIGH_GLUCOSE(2);    // High glucose alarm

    companion object {
        fun fromValue(value: Int): GlucoseAlarmType =
            values().first { it.value == value }
    }
}
