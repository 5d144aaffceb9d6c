/*
 * Labels an entry as the previous and the current day names, "prev | current", for its x value
 * read as epoch milliseconds in the given zone. Minutes past the half hour round up to the next
 * hour first, so Monday 23:45 gives "Mon | Tue", while 23:30 stays Monday. The narrower name is
 * padded with hair spaces measured by a plain Paint.
 */
package com.renlalio.trident.app.views.charts

import android.graphics.Paint
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import kotlin.math.roundToInt

class TimeAxisFormatter2(private val timezone: DateTimeZone) : IValueFormatter {
    private val font = R.style.TextAppearance_AppCompat_Medium

    override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String {
        val (minusDay, current) = DateTime(entry.getX().toLong()
            , timezone).let {
            val boolean = it.minuteOfHour > 30
            var retval = it
            if (boolean) {
                retval = retval.plusMinutes(60 - it.minuteOfHour)
            }

            Pair(retval.minusDays(1), retval)
        }

        val hairSpace = "\u200A"
        // Widths come from a default Paint rather than the chart's text paint.
        val paint = Paint()

        var dateText = minusDay.toString("EEE")
        var paddedDateText = current.toString("EEE")
        val dateTextLength = paint.measureText(dateText)
        val paddedDateTextLength = paint.measureText(paddedDateText)
        val hairSpaceWidth = paint.measureText(hairSpace)
        // Number of hair spaces closest to the width difference, capped at 30 below.
        val numHairSpace = (Math.abs(dateTextLength - paddedDateTextLength) / hairSpaceWidth).roundToInt()

        val spaces = hairSpace.repeat(minOf(30, numHairSpace))

        // Pad the narrower day name with hair spaces so both sides take the same width
        if (paddedDateTextLength > dateTextLength) {
            dateText = spaces + dateText
        } else {
            paddedDateText += spaces
        }

        return "$dateText | $paddedDateText"
    }
}
