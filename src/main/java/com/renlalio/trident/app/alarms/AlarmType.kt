/*
 * Enumerates alarm kinds with fixed raw values. fromRawValue scans them in order and returns null
 * for an unmatched value such as 4.
 */
package com.renlalio.trident.app.alarms

enum class AlarmType(val rawValue: Int) {
    fixedLowGlucose(0),
    lowGlucose(1),
    highGlucose(2),
    signalLoss(3);


    companion object {
        fun fromRawValue(rawValue: Int): AlarmType? = values().firstOrNull { it.rawValue == rawValue }
    }
}
