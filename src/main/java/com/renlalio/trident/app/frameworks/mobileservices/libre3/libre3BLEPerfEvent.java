/*
 * Holds one timed BLE sample: time, elapsed, type, value and rssi. toString renders it as one
 * comma-separated line.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/************************
 *
 * Used for storing BLE Transaction counts and timings
 *
 */

public class libre3BLEPerfEvent {
    public long rssi;

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private Date time;
    private String type;
    private int value;
    private long elapsed;

    public libre3BLEPerfEvent(Date time, long elapsed, String type, int value, int rssi) {
        this.time = time;
        this.type = type;
        this.value = value;
        // rssi arrives as an int and is stored widened to a long.
        this.rssi = rssi;
        this.elapsed = elapsed;
    }

    @Override
    public String toString() {
        // Example: elapsed 40, type "WRITE", value 2 and rssi -70 give
        // "BLE_PERF,<time>,40,WRITE,2,-70", with the time formatted as yyyy-MM-dd HH:mm:ss.SSS.
        return String.format("BLE_PERF,%s,%d,%s,%d,%d",
                df.format(time),
                elapsed,
                type,
                value,
                rssi);
    }

}
