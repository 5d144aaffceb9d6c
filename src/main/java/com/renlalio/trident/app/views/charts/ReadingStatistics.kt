/*
 * Collects glucose readings and computes percentiles of their mg/dL values by linear
 * interpolation. addReading appends a value, records its day index and marks the list unsorted,
 * and getPercentile sorts the list on its next call. hasEnoughData gates use on both distinct days
 * and total reading count.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.entities.GlucoseReading
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.truncate
import org.joda.time.DateTime

class ReadingStatistics(
    minimumDaysOfData: Int, private val minimumPointsPerDayAverage: Int
) {
    private var values = ArrayList<Double>()
    private var uniqueDayCollection = mutableSetOf<Int>()
    private var isSorted = true
    private val minimumDayCount = minimumDaysOfData

    fun addReading(reading: GlucoseReading) {
        values.add(reading.glucoseMgdL.toDouble())
        val day = DateTime(reading.timestampLocal).getDayIndex()
        this.uniqueDayCollection.add(day)
        isSorted = false
    }

    /**
     * Needs at least minimumDayCount distinct days and an average of minimumPointsPerDayAverage
     * readings per required day; e.g. 5 days at 10 per day need 50 readings.
     */
    fun hasEnoughData(): Boolean = this.uniqueDayCollection.size >= this.minimumDayCount && this.values.size >= this.minimumDayCount * this.minimumPointsPerDayAverage
    fun getPercentile(value: Double): Double {
        // rank = percentile * n
        // floor is the position, and we multiply the following with a threshold and add it to the
        // score at position

        if (!isSorted) {
            this.values.sort()
            isSorted = true
        }

        var p = 0.0
        if (values.size > 0) {
            // Rank is 1-based and clamped to [1, n]; e.g. percentile 0.5 over 4 values gives rank
            // 2.5, halfway between the 2nd and 3rd values, truncated to a whole number. With no
            // values the result stays 0.0.
            val rank = min(max(value * (values.size - 1) + 1, 1.0), values.size.toDouble())

            // fetch floored rank and remember threshold
            val position = floor(rank)
            val diff = rank - position

            // fetch the actual values
            val s0 = values[position.toInt() - 1]
            val rankIndex = rank.toInt()
            p = when {
                rankIndex == 1 && diff == 0.0 -> {
                    values[0]
                }
                rankIndex == values.size -> {
                    values[values.size - 1]
                }
                else -> {
                    val s1 = values[position.toInt() - 1]
                    val rankIsPerfect = diff == 0.0
                    val s2 = s1
                    truncate(if (rankIsPerfect) s2 else s2 + diff * (values[position.toInt()] - s1))
                }
            }
        }
        return p
    }
}
