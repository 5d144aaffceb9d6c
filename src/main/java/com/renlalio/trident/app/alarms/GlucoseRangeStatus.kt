/*
 * Lists glucose range states from below range up to above range, then sensor, masked and note
 * states, each with a private raw code.
 */
package com.renlalio.trident.app.alarms

enum class GlucoseRangeStatus(private val rawValue: Int) {
    INDETERMINATE(0x00),
    GLUCOSE_BELOW_RANGE(0x01),
    GLUCOSE_LOW(0x02),
    GLUCOSE_BORDERLINE_LOW(0x03),
    GLUCOSE_GOOD(0x04),
    GLUCOSE_BORDERLINE_HIGH(0x05),
    GLUCOSE_HIGH(0x06),
    GLUCOSE_ABOVE_RANGE(0x07),
    GLUCOSE_SIGNAL_SENSOR(0x08),
    GLUCOSE_MASKED_MODE(0x09),
    NOTE(0x0A);
}
