/*
 * Accumulates backfilled readings of one sensor as a flow event. The caller builds the event, then
 * calls add once per reading. Each call wraps the time, life count, value and quality error into a
 * libre3BackFillData and keeps it in an ordered list. getData hands the points back as an array in
 * insertion order.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3BackFillData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MSLibre3HistoricalReadingEvent extends MSLibre3Event {

    public MSLibre3HistoricalReadingEvent(){
        super();
        this.dataPoints = new ArrayList<>();
    }

    /**
     * Calls this() first so the list exists; without it, add and toString would throw
     * NullPointerException.
     */
    public MSLibre3HistoricalReadingEvent(String serialNumber) {
        this();
        this.serialNumber = serialNumber;
    }

    /**
     * time must be non-null because its millisecond value is read here. Duplicates are kept, and
     * the fifth argument is always false.
     */
    public void add(final Date time, final int lifeCount, final int valueMgDl, final int dqError){
        dataPoints.add(new libre3BackFillData(time.getTime(), lifeCount, valueMgDl, dqError, false));
    }

    public String getSerialNumber(){
        return serialNumber;
    }

    /**
     * Copies the list into a new array on each call, so later adds do not change an array already
     * returned.
     */
    public libre3BackFillData[] getData(){
        return dataPoints.toArray(new libre3BackFillData[0]);
    }

    private String serialNumber;
    private List<libre3BackFillData> dataPoints;

    @Override
    public String toString() {
        // Prints entries while count is at most 15, so at most 16 appear. With 20 points, [0] to
        // [15] print and then ".."; with exactly 16, all print and no dots follow.
        int debugCutoff = 15; // Limits how many entries get printed
        String result = super.toString() + " {";
        result += "sn=" + serialNumber;

        int count=0;
        result += " ,count=" + dataPoints.size();
        for(final libre3BackFillData curr: dataPoints){
            if(count > debugCutoff){
                result += "..";
                break;
            }

            result += "["+count+"]=[" + curr.toString() + ']';
            count++;
        }

        return result +'}';
    }
}
