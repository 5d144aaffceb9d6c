/*
 * Maps raw sensor state codes to states. An unknown or null code falls back to MISSING rather than
 * null.
 */
package com.renlalio.trident.app.alarms

enum class SensorState2(val rawValue: Int) {
    MISSING(1),
    WARMUP(2),
    READY(3),
    EXPIRED(4),
    ACTIVE(5),
    ENDED(6),
    INSERTION_FAILED(7);

    companion object {
        fun fromValue(integer: Int?): SensorState2 {
            return values().find { it.rawValue == integer } ?: MISSING
        }
    }
}
