/*
 * Maps raw trend codes to trend directions and each direction to a label resource. fromRawValue
 * returns null for an unknown code.
 */
package com.renlalio.trident.app.alarms

import com.freestylelibre3.app.gb.R

enum class GlucoseTrend(val rawValue: Int) {
    NOT_DETERMINED(0),
    FALLING_QUICKLY(1),
    FALLING(2),
    STABLE(3),
    RISING(4),
    RISING_QUICKLY(5);

    companion object {
        fun fromRawValue(rawValue: Int): GlucoseTrend? {
            return values().find { it.rawValue == rawValue }
        }
    }

    fun getTrendLabelRes(): Int {
        return when (this) {
            // No separate label exists for an undetermined trend, so it is shown as stable.
            NOT_DETERMINED,
            STABLE -> R.string.resultWithTrendStable
            FALLING_QUICKLY -> R.string.resultWithTrendFallingQuickly
            FALLING -> R.string.resultWithTrendFalling
            RISING -> R.string.resultWithTrendRising
            RISING_QUICKLY -> R.string.resultWithTrendRisingQuickly
        }
    }
}
