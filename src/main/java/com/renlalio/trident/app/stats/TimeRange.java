/*
 * Builds a time window from an optional start, an optional end and a period, shaped by bit-flag
 * rules. The constructor first snaps the given edges to whole days if asked, then derives a
 * missing edge from the other edge and the period, then widens the historic loading window by 30
 * minutes on each extended edge. The real-time loading edges always equal the perceived edges.
 * Every getter passes its value through the zone mode, which converts to UTC unless the mode is
 * LOCAL.
 */
package com.renlalio.trident.app.stats;

import com.renlalio.trident.app.alarms.TimestampType;
import com.renlalio.trident.app.util.Clock;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

public class TimeRange {
    /**
     * Flags are single bits meant to be OR-ed together; USE_EXTENDED is 2|4 = 6, and
     * USE_TIME_AS_GIVEN (0) sets none of them.
     */
    public static final int USE_TIME_AS_GIVEN = 0;
    public static final int USE_WHOLE_DAYS = 1;
    public static final int USE_EXTENDED_START = 2;
    public static final int USE_EXTENDED_END = 4;
    public static final int USE_EXTENDED = USE_EXTENDED_START | USE_EXTENDED_END;

    // presets
    protected static final Period NO_TIME = Period.days(0);
    protected static final Period ONE_DAY = Period.days(1);
    protected static final Period ONE_WEEK = Period.days(7);
    protected static final Period TWO_WEEKS = Period.days(14);
    protected static final Period THIRTY_DAYS = Period.days(30);
    protected static final Period NINETY_DAYS = Period.days(90);


    private enum Edge {START, END}

    private enum Direction {FROM_START, FROM_END}

    private DateTime historicDataLoadingEndTime;
    private DateTime historicDataLoadingStartTime;

    private DateTime perceivedStartTime;
    private DateTime perceivedEndTime;

    private final DateTime realTimeDataLoadingStartTime;
    private final DateTime realTimeDataLoadingEndTime;

    private ZoneMode zoneMode = ZoneMode.UTC_AS_LOCAL;
    public final Period daysToLoad;

    public TimeRange(DateTime timeFrom, DateTime timeTo, Period whatToLoad, int rules, ZoneMode zone) {
        // With no edges at all, the range defaults to the 24 hours ending now with only the start
        // extended. timeFrom stays null, so the start is then derived below as now minus 24 hours;
        // the historic window runs from 30 minutes before that up to now.
        if (timeFrom == null && timeTo == null) {
            whatToLoad = Period.hours(24);
            timeTo = new DateTime(Clock.Companion.now());
            zone = ZoneMode.UTC_AS_LOCAL;
            rules = USE_EXTENDED_START;
        }

        // Snapping happens before a missing edge is derived, so a derived edge is snapped
        // separately inside shiftFromAnchor.
        perceivedStartTime = adjustToBoundary(timeFrom, rules, Edge.START);
        perceivedEndTime = adjustToBoundary(timeTo, rules, Edge.END);
        daysToLoad = whatToLoad;

        // The period fills in an edge only when exactly one edge is given. With both edges it is
        // only stored in daysToLoad; with one edge and a null period, the other edge and its
        // loading times stay null.
        if (timeTo != null && timeFrom == null && whatToLoad != null) {
            perceivedStartTime = shiftFromAnchor(timeTo, whatToLoad, rules, Direction.FROM_END);
        } else if (timeTo == null && timeFrom != null && whatToLoad != null) {
            perceivedEndTime = shiftFromAnchor(timeFrom, whatToLoad, rules, Direction.FROM_START);
        }

        // historic data is loaded with an extra margin of minutes on the extended edges
        if (perceivedEndTime != null) {
            // Example: a perceived end at 23:59:59.999 with USE_EXTENDED_END gives a historic end
            // at 00:29:59.999 of the next day; without the flag the two are equal.
            final int expand = (rules & USE_EXTENDED_END) > 0 ? 30 : 0;
            historicDataLoadingEndTime = perceivedEndTime.plusMinutes(expand);
        }


        if (perceivedStartTime != null) {
            final int expand = (rules & USE_EXTENDED_START) > 0 ? 30 : 0;
            historicDataLoadingStartTime = perceivedStartTime.minusMinutes(expand);
        }

        realTimeDataLoadingEndTime = perceivedEndTime;
        realTimeDataLoadingStartTime = perceivedStartTime;

        zoneMode = zone;
    }

    /**
     * With USE_WHOLE_DAYS, a start moves to midnight and an end to 23:59:59.999 of the same day. A
     * null date or a missing flag returns the input as it is.
     */
    private DateTime adjustToBoundary(DateTime date, int rules, Edge edge) {
        if (date != null && (rules & USE_WHOLE_DAYS) > 0) {
            switch (edge) {
                case START:
                    date = date.withTimeAtStartOfDay();
                    break;
                case END:
                    date = date.withTime(23, 59, 59, 999);
                    break;
            }
        }

        return date;
    }

    private DateTime shiftFromAnchor(DateTime date, Period whatToLoad, int rules, Direction anchorEdge) {
        DateTime result;
        // Under whole-day rules one day is taken back from the period so that the anchor day
        // counts as the first day. Example: an anchor at 08:00 on day D with a one-day period
        // gives D 08:00, which is then snapped to the end of day D; a seven-day period ends on day
        // D+6.
        final Period truncationTime = (rules & USE_WHOLE_DAYS) > 0 ? ONE_DAY : NO_TIME;

        switch (anchorEdge) {
            case FROM_END:
                result = date.minus(whatToLoad).plus(truncationTime);
                // This clamp keeps the derived start from passing the anchor. Example: a zero
                // period under whole days gives the anchor plus one day, so the anchor itself is
                // used.
                result = result.isAfter(date) ? date : result;
                return adjustToBoundary(result, rules, Edge.START);
            default:
                result = date.plus(whatToLoad).minus(truncationTime);
                // This is the mirror clamp for a forward shift: the derived end never falls before
                // the anchor.
                result = date.isAfter(result) ? date : result;
                return adjustToBoundary(result, rules, Edge.END);
        }
    }

    private DateTime toDisplayZone(DateTime date) {
        // LOCAL values and nulls are returned as they are. UTC and UTC_AS_LOCAL both give the same
        // instant expressed in the UTC zone.
        return zoneMode == ZoneMode.LOCAL || date == null ? date : date.withZone(DateTimeZone.UTC);
    }

    public DateTime getHistoricDataLoadingEndTime() {
        return toDisplayZone(historicDataLoadingEndTime);
    }

    public DateTime getHistoricDataLoadingStartTime() {
        return toDisplayZone(historicDataLoadingStartTime);
    }

    public DateTime getPerceivedEndTime() {
        return toDisplayZone(perceivedEndTime);
    }

    public DateTime getPerceivedStartTime() {
        return toDisplayZone(perceivedStartTime);
    }

    public DateTime getRealTimeDataLoadingEndTime() {
        return toDisplayZone(realTimeDataLoadingEndTime);
    }

    public DateTime getRealTimeDataLoadingStartTime() {
        return toDisplayZone(realTimeDataLoadingStartTime);
    }

    public TimestampType getDataTimeZone() {
        // UTC_AS_LOCAL is reported as UTC here, the same as UTC.
        return zoneMode != ZoneMode.LOCAL ? TimestampType.UTC : TimestampType.LOCAL;
    }
}
