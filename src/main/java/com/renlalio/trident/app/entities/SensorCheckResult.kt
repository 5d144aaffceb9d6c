/*
 * Sensor check outcomes with raw codes; fromRawValue returns null for unknown codes.
 */
package com.renlalio.trident.app.entities

enum class SensorCheckResult(val rawValue: Int) {
    OK(0x00),
    INVALID(0x01),
    ESA(0x02);

    companion object {
        fun fromRawValue(rawValue: Int): SensorCheckResult? {
            return values().firstOrNull { it.rawValue == rawValue }
        }
    }
}
