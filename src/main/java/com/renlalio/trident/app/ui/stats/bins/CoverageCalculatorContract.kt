package com.renlalio.trident.app.ui.stats.bins

import com.renlalio.trident.app.entities.GlucoseReading

/**
 * Returns a whole-number percentage based only on how many readings the list holds.
 */
interface CoverageCalculatorContract {
    /**
     * Calculate the coverage based on the glucose reading list
     */
    fun calculateCoverage(glucoseReadingList: List<GlucoseReading>, range: Int): Int
}
