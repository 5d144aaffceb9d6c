/*
 * Turns chart X-axis millisecond values into hour labels in a given time zone. getFormattedValue
 * rounds each value to the nearest hour and blanks hours not divisible by 3. formatTimeLabel then
 * picks 24-hour, locale 12-hour or hour-plus-am/pm text, thinning labels to every 3 or 6 hours by
 * the hour marker option.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.text.format.DateFormat
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class TimeAxisFormatter(
    private val context: Context, private val timeZone: DateTimeZone,
    private val hourMarker: ChartOption
) :
    IAxisValueFormatter {

    private val MARK_EVERY_3_HOURS = 3
    private val MARK_EVERY_6_HOURS = 6

    private val timeFormat24Hr: SimpleDateFormat = TimeFormats.create24HourFormat()
    private val timeFormat12Hr: SimpleDateFormat = TimeFormats.createTwelveHourFormat()
    private val timeFormatHr: SimpleDateFormat = TimeFormats.createHourFormat()
    private val timeFormatAmPm: SimpleDateFormat = TimeFormats.createAmPmFormat()

    /**
     * Every formatter must use the chart's zone, or labels would show the device zone's hour
     * rather than the rounded DateTime's hour.
     */
    init {
        this.timeFormat24Hr.timeZone = this.timeZone.toTimeZone()
        this.timeFormat12Hr.timeZone = this.timeZone.toTimeZone()
        this.timeFormatAmPm.timeZone = this.timeZone.toTimeZone()
        this.timeFormatHr.timeZone = this.timeZone.toTimeZone()
    }

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        var dateTime = DateTime(value.toLong(), this.timeZone)
        val minutes = dateTime.minuteOfHour
        // Minutes past 30 round up to the next hour, so 14:45 becomes 15:00 while 14:30 stays
        // 14:00.
        if (minutes > 30) {
            dateTime = dateTime.plusMinutes(60 - minutes)
        }
        dateTime = dateTime.withMinuteOfHour(0).withSecondOfMinute(0)
        if (dateTime.hourOfDay % MARK_EVERY_3_HOURS != 0) {
            return ""
        }
        return formatTimeLabel(dateTime)
    }

    fun formatTimeLabel(time: DateTime): String {
        // 24-hour mode applies when the resource forces it or the device setting asks for it.
        val showIn24HrMode =
            context.resources.getBoolean(R.bool.force24HourTimes) || DateFormat.is24HourFormat(context)
        val label: String
        if (showIn24HrMode) {
            label = if (time.hourOfDay % (if (hourMarker == ChartOption.MARK_EVERY_3_HOURS) MARK_EVERY_3_HOURS else MARK_EVERY_6_HOURS) == 0) {
                timeFormat24Hr.format(time.toDate())
            } else {
                ""
            }
        } else {
            // The compact 12-hour pattern is used only when the AM/PM text at both the start and
            // end of the day is at most two characters.
            if ((timeFormatAmPm.format(time.withTimeAtStartOfDay().toDate()).length <= 2) && timeFormatAmPm.format(
                    time.getEndOfDay().toDate()
                ).length <= 2
            ) {
                label = if (time.hourOfDay % (if (hourMarker == ChartOption.MARK_EVERY_3_HOURS) MARK_EVERY_3_HOURS else MARK_EVERY_6_HOURS) == 0) {
                    timeFormat12Hr.format(time.toDate()).lowercase(Locale.getDefault())
                } else {
                    ""
                }
            } else {
                // Longer AM/PM text falls back to the hour with a fixed am or pm suffix, and this
                // branch is not thinned by the hour marker.
                label = timeFormatHr.format(time.toDate()) + (if (time.hourOfDay < 12) "am" else "pm")
            }
        }
        return label
    }
}
