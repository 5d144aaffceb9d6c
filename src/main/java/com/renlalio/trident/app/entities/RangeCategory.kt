/*
 * Below, in and above range codes, matching GlucoseReading.ReadingRange raw values.
 */
package com.renlalio.trident.app.entities

enum class RangeCategory(val rawValue: Int) {
    IN_RANGE(0x00),
    BELOW_RANGE(0x01),
    ABOVE_RANGE(0x02)
}
