package com.renlalio.trident.app.ui.widget.mpchart.model

import com.renlalio.trident.app.alarms.GlucoseFormat
import com.renlalio.trident.app.entities.GlucoseReading
import org.joda.time.DateTime

/**
 * The glucose management indicator from the mean sensor glucose of the period:
 * GMI (%) = 3.31 + 0.02392 × mean mg/dL, and in mmol/mol 12.71 + 4.70587 × mean mmol/L.
 * It is shown only when the readings cover at least minimumDaysOfData distinct days.
 */
class GmiCalculator(private val minimumDaysOfData: Int) {

    fun hasEnoughData(readings: List<GlucoseReading>?): Boolean {
        if (readings.isNullOrEmpty()) return false
        val days = readings.map { DateTime(it.timestampUTC).withTimeAtStartOfDay().toLocalDate() }.toSet()
        return days.size >= minimumDaysOfData
    }

    /**
     * Returns the GMI in percent and in mmol/mol; both are null when there are no readings.
     */
    fun calculateGmi(readings: List<GlucoseReading>?): Pair<Double?, Double?> {
        if (readings.isNullOrEmpty()) return Pair(null, null)
        val meanMgdL = readings.map { it.glucoseMgdL.toDouble() }.average()
        val meanMmolL = meanMgdL / GlucoseFormat().glucoseMilligramToMillimoleFactor
        return Pair(3.31 + 0.02392 * meanMgdL, 12.71 + 4.70587 * meanMmolL)
    }
}
