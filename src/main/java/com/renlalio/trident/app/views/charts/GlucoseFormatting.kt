/*
 * Classifies a glucose value in mg/dL into a range status and formats glucose values as text in a
 * chosen unit. The classification uses fixed bounds, the configured target range and the active
 * low and high alarm thresholds. formatGlucoseWithState puts HI and LO markers ahead of the number
 * formatting done by formatGlucose.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.banner.ResultRange
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import io.common.util.math.rounding.roundTo
import kotlin.math.round

fun classifyGlucose(glucoseMgdL: Int): GlucoseRangeStatus {
    val activeLowGlucoseAlarmThreshold = AlarmManager.getInstance().activeLowGlucoseAlarmThreshold
    val activeHighGlucoseAlarmThreshold = AlarmManager.getInstance().activeHighGlucoseAlarmThreshold

    // Branches are checked in order, so a value under minGlucoseRangeMg is LOW only when it is
    // also under the low alarm threshold; e.g. with range minimum 70 and low alarm 60, 55 gives
    // LOW and 65 gives BORDERLINE_LOW.
    val severity = when {
        // 0 marks a sensor signal error
        glucoseMgdL == 0 -> GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR

        glucoseMgdL < 40 -> GlucoseRangeStatus.GLUCOSE_BELOW_RANGE

        glucoseMgdL < GlucoseSettings.minGlucoseRangeMg && glucoseMgdL < activeLowGlucoseAlarmThreshold -> GlucoseRangeStatus.GLUCOSE_LOW

        glucoseMgdL < GlucoseSettings.minGlucoseRangeMg && glucoseMgdL >= activeLowGlucoseAlarmThreshold -> GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW

        glucoseMgdL >= GlucoseSettings.minGlucoseRangeMg && glucoseMgdL <= GlucoseSettings.maxGlucoseRangeMg -> GlucoseRangeStatus.GLUCOSE_GOOD

        else -> when {
            // Above maxGlucoseRangeMg, values up to the high alarm threshold are borderline,
            // values up to 350 are high, and anything past 350 is above range.
            glucoseMgdL <= activeHighGlucoseAlarmThreshold -> GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH
            glucoseMgdL <= 350 -> GlucoseRangeStatus.GLUCOSE_HIGH
            else -> GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE
        }
    }

    return severity
}

fun formatGlucose(glucose: Double, UOM: GlucoseUnit, isGlucoseStoredAsMmol: Boolean): String {
    // Values not stored as mmol/L are divided by 18 to show them in mmol/L
    val mmolDivisor = if (isGlucoseStoredAsMmol) 1.0 else 18.0

    return if (glucose.isNaN()) {
        "NAN"
    } else {
        when (UOM) {
            // mg/dL output is a whole number, while mmol/L output has one decimal; e.g. a stored
            // 180 that is not mmol gives 180 / 18 = 10.0.
            GlucoseUnit.MG_PER_DECILITER ->
                String.format(ChartConstants.getDefaultLocale(), "%.0f", glucose.roundTo(0))
            GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE ->
                String.format(ChartConstants.getDefaultLocale(), "%.1f", (glucose / mmolDivisor).roundTo(1))
        }
    }
}

/**
 * NaN is checked before the range state, so a NaN reading shows NAN even when it is marked above
 * or below range.
 */
fun formatGlucoseWithState(glucose: Double, UOM: GlucoseUnit, glucoseState: ResultRange? = ResultRange.InRange, isGlucoseStoredAsMmol: Boolean = false) =
        when {
            glucose.isNaN() -> "NAN"
            glucoseState == ResultRange.AboveRange -> "HI"
            glucoseState == ResultRange.BelowRange -> "LO"
            else -> formatGlucose(glucose, UOM, isGlucoseStoredAsMmol)
        }

/**
 * Scales by 10 to the power decimalsNumber, rounds with kotlin.math.round (ties go to even) and
 * scales back; e.g. 3.14159 with 2 gives round(314.159) / 100 = 3.14. A zero or negative count
 * leaves the factor at 1.
 */
fun roundToDecimals(number: Double, decimalsNumber: Int): Double {
    var x = 1.0
    for (i in 0..<decimalsNumber) {
        x *= 10.0
    }
    return round(number * x) / x
}
