/*
 * Works out what percentage of the expected sensor readings a list of glucose readings covers over
 * a number of days. calculateCoverage turns days into hours, getSensorPercentage divides the list
 * size by the expected total from getTotalExpectedSensorReadings, and results outside 0..100 are
 * reported as 100.
 */
package com.renlalio.trident.app.ui.stats.bins

import com.renlalio.trident.app.entities.GlucoseReading
import kotlin.math.roundToInt

class CoverageCalculator : CoverageCalculatorContract {

    companion object {
        const val TOTAL_HOURS_IN_A_DAY = 24
        const val TOTAL_EXPECTED_SENSOR_READING_IN_A_DAY = 288
        const val TOTAL_EXPECTED_SENSOR_READING_ERROR_COUNT_IN_A_DAY = 3
        const val ONE_HUNDRED = 100
    }

    // Expected readings per hour, allowing for the expected daily error count
    private fun getTotalExpectedSensorReadings(hours: Int): Int {
        // One day gives 24 × (285 / 24) = 285 expected readings.
        val expectedNumberOfReadings =
                hours * ((TOTAL_EXPECTED_SENSOR_READING_IN_A_DAY - TOTAL_EXPECTED_SENSOR_READING_ERROR_COUNT_IN_A_DAY).toFloat() /
                        TOTAL_HOURS_IN_A_DAY)
        return expectedNumberOfReadings.roundToInt()
    }

    private fun getSensorPercentage(historicSensorList: Int, hours: Int): Int {
        val total = getTotalExpectedSensorReadings(hours)
        // With 285 expected, 200 readings gives 100 / 285 × 200 ≈ 70.2, which rounds to 70.
        return ((ONE_HUNDRED.toDouble() / total) * historicSensorList).roundToInt()
    }

    override fun calculateCoverage(historicGlucoseReadingList: List<GlucoseReading>, days: Int): Int {
        val calculatedTotal = this.getSensorPercentage(historicGlucoseReadingList.size, days * TOTAL_HOURS_IN_A_DAY)

        // More readings than expected gives a value above 100.
        if (calculatedTotal in 0..100) {
            return calculatedTotal
        }

        // Reached for any value outside 0..100, so over-full data reads as 100.
        return ONE_HUNDRED
    }
}
