/*
 * Signals the end of a historical-reading transfer, carrying the total number of readings, as a
 * flow event.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3HistoricalReadingEndEvent extends MSLibre3Event {
    private int totalReadings;


    public MSLibre3HistoricalReadingEndEvent(int totalReadings){
        super();
        this.totalReadings = totalReadings;
    }

    public int getTotalReadings() {
        return totalReadings;
    }

    /**
     * Appends the total after the base text, e.g. 0 readings gives " {totalReadings=0}".
     */
    @Override
    public String toString() {
        return  super.toString()
                +" {" +
                "totalReadings=" + totalReadings +
                '}';
    }
}
