/*
 * Info alarm kinds, each carrying a private integer code from 0 to 6.
 */
package com.renlalio.trident.app.alarm

enum class InfoAlarmType(private val rawValue: Int) {
    NONE(0), INFO_BLUETOOTH_OFF(1), INFO_SENSOR_TOO_HOT(2),
    INFO_SENSOR_TOO_COLD(3), INFO_SENSOR_ERROR(4),
    INFO_ESA(5), INFO_SIGNAL_LOSS(6);
}
