/*
 * Time steps for chart axes, each with its length in milliseconds and how many steps fit in an
 * hour and in a minute; zero means fewer than one fits.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

public enum ChartResolution {
    DAYS(86400000L, 0, 0),
    HOURS(3600000L, 1, 0),
    MINUTES(60 * 1000, 60, 1),
    HALF_MINUTES(30 * 1000, 120, 2);

    public final long millis;
    public final int perHour;
    public final int perMinute;

    ChartResolution(long duration, int perHour, int perMinute) {
        this.millis = duration;
        this.perHour = perHour;
        this.perMinute = perMinute;
    }

    /**
     * Returns a fractional step count, e.g. HOURS.count(5400000) is 1.5.
     */
    public double count(long duration){
        return (double) duration / millis;
    }
}
