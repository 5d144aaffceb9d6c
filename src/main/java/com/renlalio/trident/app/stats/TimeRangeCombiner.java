package com.renlalio.trident.app.stats;

import io.reactivex.functions.BiFunction;

/**
 * Passes the latest time range through whenever a reload is requested or the time range changes.
 */
public final class TimeRangeCombiner implements BiFunction<Boolean, TimeRange, TimeRange> {
    public static final TimeRangeCombiner INSTANCE;

    private TimeRangeCombiner() {
    }

    static {
        TimeRangeCombiner instance = new TimeRangeCombiner();
        INSTANCE = instance;
    }

    /**
     * The reload flag is ignored; it only triggers re-emission of the latest time range.
     */
    @Override
    public final TimeRange apply(Boolean reload, TimeRange timeRange) {
        return timeRange;
    }
}
