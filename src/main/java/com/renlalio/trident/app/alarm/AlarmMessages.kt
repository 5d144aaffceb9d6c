/*
 * Builds the banner's glucose status text as an extension on BannerViewModel. Out-of-range results
 * map to fixed strings. Otherwise the alarm status picks a string from alarmDescriptions, but a
 * reading outside the user's target bounds yields emptyString when the status is normal or not
 * determined. Target checks compare in the user's glucose unit, converting mmol/L values and
 * rounding them to one decimal first.
 */
package com.renlalio.trident.app.alarm

import com.renlalio.trident.app.alarms.GlucoseFormat
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.banner.ResultRange
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.freestylelibre3.app.gb.R

private const val TAG = "ScanBannerViewModel"

var emptyString: String = ""
    private set

// Indexed by the glycemic alarm's raw value
private val alarmDescriptions: Array<Int> = arrayOf(
        R.string.glucoseInRange,
        R.string.glucoseLow,
        R.string.glucoseGoingLow,
        R.string.glucoseInRange,
        R.string.glucoseGoingHigh,
        R.string.glucoseHigh
)

/**
 * Checks run in order, so an above- or below-range result wins over any alarm status. Example:
 * NORMAL_GLUCOSE, 65 mg/dL, t_low 70 gives 65 < 70, so emptyString is returned.
 */
fun BannerViewModel.describeGlucoseAlarm(glyAlarm: GlycemicAlarmStatus, currentGlucose: Double, proj: Double, resultRange: ResultRange, t_low: Int, t_high: Int): String {
    val glucoseUnit = GlucoseSettings.glucoseUnit
    val currentAlarmMessage: String
    if (resultRange == ResultRange.AboveRange) {
        return context.getString(R.string.glucoseAboveRange)
    } else if (resultRange == ResultRange.BelowRange) {
        return context.getString(R.string.glucoseBelowRange)
    } else if (glyAlarm == GlycemicAlarmStatus.NORMAL_GLUCOSE && isGlucoseBelowTarget(currentGlucose, t_low, glucoseUnit)) {
        return emptyString
    } else if (glyAlarm == GlycemicAlarmStatus.NORMAL_GLUCOSE && isGlucoseAboveTarget(currentGlucose, t_high, glucoseUnit)) {
        return emptyString
    } else if (glyAlarm == GlycemicAlarmStatus.ALARM_NOT_DETERMINED) {
        return if (isGlucoseAboveTarget(currentGlucose, t_high, glucoseUnit) || isGlucoseBelowTarget(currentGlucose, t_low, glucoseUnit)) {
            emptyString
        } else {
            // An undetermined alarm that sits inside both targets is shown with the in-range text.
            context.getString(alarmDescriptions[GlycemicAlarmStatus.NORMAL_GLUCOSE.rawValue])
        }
    } else {
        // The status's rawValue is used as an array index, so it must lie from 0 to 5, or the
        // lookup throws.
        currentAlarmMessage = context.getString(alarmDescriptions[glyAlarm.rawValue])
    }
    return currentAlarmMessage
}

private fun isGlucoseAboveTarget(currentGlucose: Double, targetHigh: Int, glucoseUnit: GlucoseUnit): Boolean {
    return when (glucoseUnit) {
        // toInt truncates the reading, so 180.9 against a high target of 180 compares 180 > 180
        // and is not above.
        GlucoseUnit.MG_PER_DECILITER -> currentGlucose.toInt() > targetHigh
        GlucoseUnit.MMOL_PER_LITER -> {
            // Both sides are rounded to one decimal, so values equal after rounding do not count
            // as above the target.
            val current_gluc = com.renlalio.trident.app.views.charts.roundToDecimals(currentGlucose / GlucoseFormat().glucoseMilligramToMillimoleFactor, 1)
            val targetHigh2 = com.renlalio.trident.app.views.charts.roundToDecimals(targetHigh / GlucoseFormat().glucoseMilligramToMillimoleFactor, 1)
            current_gluc > targetHigh2
        }
        else -> false
    }
}

private fun isGlucoseBelowTarget(currentGlucose: Double, targetLow: Int, glucoseUnit: GlucoseUnit): Boolean {
    return when (glucoseUnit) {
        // Truncation also applies here: 69.5 against a low target of 70 compares 69 < 70, so it
        // counts as below.
        GlucoseUnit.MG_PER_DECILITER -> currentGlucose.toInt() < targetLow
        GlucoseUnit.MMOL_PER_LITER -> {
            val current_gluc = com.renlalio.trident.app.views.charts.roundToDecimals(currentGlucose / GlucoseFormat().glucoseMilligramToMillimoleFactor, 1)
            val targetLow2 = com.renlalio.trident.app.views.charts.roundToDecimals(targetLow / GlucoseFormat().glucoseMilligramToMillimoleFactor, 1)
            current_gluc < targetLow2
        }
        else -> false
    }
}
