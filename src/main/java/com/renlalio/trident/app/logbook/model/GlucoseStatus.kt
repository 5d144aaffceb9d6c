/*
 * Classifies a glucose reading into a status band, using two companion functions that convert the
 * reading and targets into the given unit via GlucoseFormat and round them to one decimal. Both
 * check a negative reading first, then fixed low bands, then the user's target range, then fixed
 * high bands, in that order.
 */
package com.renlalio.trident.app.logbook.model

import com.renlalio.trident.app.alarms.GlucoseFormat
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import io.common.util.math.rounding.roundTo

enum class GlucoseStatus {
    LOW,
    DANGER_LOW,
    BELOW_TARGET,
    NORMAL,             // Within target
    ABOVE_TARGET,
    DANGER_HIGH,
    HIGH,
    SIGNAL_SENSOR,
    NONE;

    companion object {

        /**
         * Fixed bands here compare the unconverted reading against 40, 54, 70, 250 and 500; only
         * the target checks use converted, rounded values. Example: a raw 60 passes the 40 and 54
         * checks and returns LOW, while 45 returns DANGER_LOW. Conversions run before the negative
         * check, so a null conversion throws through !! even for sensor-signal input.
         */
        fun classifyGlucose(glucoseBeforeConversion: Double, lowTargetBeforeConversion: Double, highTargetBeforeConversion: Double, units: GlucoseUnit): GlucoseStatus {
            val glucoseFormat = GlucoseFormat()
            val lowTarget = glucoseFormat.convertForUnit(lowTargetBeforeConversion, units)!!.roundTo(1)
            val highTarget = glucoseFormat.convertForUnit(highTargetBeforeConversion, units)!!.roundTo(1)
            val glucose = glucoseFormat.convertForUnit(glucoseBeforeConversion, units)!!.roundTo(1)

            return if (glucoseBeforeConversion < 0) {
                SIGNAL_SENSOR
            } else if (glucoseBeforeConversion < 40) {
                LOW
            } else if (glucoseBeforeConversion < 54) {
                DANGER_LOW
            } else if (glucoseBeforeConversion < 70) {
                LOW
            } else if (glucose < lowTarget) {
                BELOW_TARGET
            } else if (glucose <= highTarget) {
                NORMAL;
            } else if (glucoseBeforeConversion <= 250) {
                ABOVE_TARGET
            } else if (glucoseBeforeConversion <= 500) {
                DANGER_HIGH
            } else {
                HIGH
            };
        }

        /**
         * Same band order as classifyGlucose, but every fixed threshold is converted and rounded
         * too, so all comparisons except the negative check happen in the target unit and rounding
         * can move readings near a boundary into a neighbouring band.
         */
        fun classifyGlucoseWithTargets(glucoseBeforeConversion: Double, lowTargetBeforeConversion: Double, highTargetBeforeConversion: Double, units: GlucoseUnit): GlucoseStatus {
            val glucoseFormat = GlucoseFormat()
            val lowTarget = glucoseFormat.convertForUnit(lowTargetBeforeConversion, units)!!.roundTo(1)
            val highTarget = glucoseFormat.convertForUnit(highTargetBeforeConversion, units)!!.roundTo(1)
            val glucose = glucoseFormat.convertForUnit(glucoseBeforeConversion, units)!!.roundTo(1)
            val lowThreshold = glucoseFormat.convertForUnit(70, units)!!.roundTo(1)
            val ultraLowThreshold = glucoseFormat.convertForUnit(40, units)!!.roundTo(1)
            val middleLowDangerThreshold = glucoseFormat.convertForUnit(54, units)!!.roundTo(1)
            val highThreshold = glucoseFormat.convertForUnit(250, units)!!.roundTo(1)
            val ultraHighThreshold = glucoseFormat.convertForUnit(500, units)!!.roundTo(1)
            return when {
                glucoseBeforeConversion < 0 -> SIGNAL_SENSOR
                glucose < ultraLowThreshold -> LOW
                glucose < middleLowDangerThreshold -> DANGER_LOW
                glucose < lowThreshold -> LOW
                glucose < lowTarget -> BELOW_TARGET
                glucose <= highTarget -> NORMAL
                glucose <= highThreshold -> ABOVE_TARGET
                glucose <= ultraHighThreshold -> DANGER_HIGH
                else -> HIGH
            }
        }

    }

}
