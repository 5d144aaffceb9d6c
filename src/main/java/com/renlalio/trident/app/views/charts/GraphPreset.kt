/*
 * Lists the chart presets and maps each one to the chart options it enables. The time window is
 * derived from those options.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.ChartOption.*

import java.util.EnumSet

import org.joda.time.Duration

enum class GraphPreset {

    HOUR24,
    RESULTS,
    DAILY,
    LOGBOOK,
    PATTERNS;

    /**
     * A new EnumSet is built on each call, so a caller can change its copy without affecting later
     * calls.
     */
    fun features(): EnumSet<ChartOption> =
        when (this) {
            HOUR24 -> EnumSet.of(
                SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
                TOUCH_SUPPORT,
                SHOWS_LAST_SCAN_TIME,
                SHOWS_ALARM_THRESHOLD
            )
            // RESULTS is the only preset that includes RANGE_HOURS_12, so it alone gets the short
            // window: 30 * 60 * 1000 = 1,800,000 ms, against 5,400,000 ms for every other preset.
            RESULTS -> EnumSet.of(
                SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
                TOUCH_SUPPORT,
                HIGHLIGHT_LINE_FOR_REALTIME,
                RANGE_HOURS_12,
                SHOWS_ALARM_THRESHOLD
            )
            PATTERNS -> EnumSet.of(
                PLOT_TO_END_OF_DAY,
            )
            DAILY ->
                EnumSet.of(LOCAL_TIME, PLOT_TO_END_OF_DAY, BREAK_FOR_DAYLIGHT_SAVING)
            LOGBOOK -> EnumSet.of(
                LOCAL_TIME,
                PLOT_TO_END_OF_DAY,
                SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
                TOUCH_SUPPORT,
                HIGHLIGHT_LINE_FOR_NOTES,
                HIGHLIGHT_LINE_FOR_REALTIME,
                BREAK_FOR_DAYLIGHT_SAVING,
                SHOWS_ALARM_NOTES,
                SHOWS_REALTIME_CONNECTED_NOTES
            )
        }

    // 30 minutes for the 12-hour range, 90 minutes otherwise
    fun windowDuration(): Duration =
        Duration((if (features().contains(RANGE_HOURS_12)) 30L else 90L) * 60 * 1000L)

}
