/*
 * Carries one sensor log entry: a serial number, a UTC event time, an index, a life count and two
 * int data values. It is built and read entirely through native methods of the library loaded in
 * the static initializer.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

import scp.Loader;

public class MSLibre3SensorLogEvent extends MSLibre3Event {
    private String serialNumber;
    private int lifeCount;
    private int index;
    private Date eventTimeUTC;
    private int errorData;
    private int eventData;


    private native static Object[] $scp$B10f231d5(String serialNumber, Date eventTimeUTC, int index, int lifeCount, int errorData, int eventData);

    private native static void $scp$E10f231d5(Object returnValue, Object state);

    static {
        System.loadLibrary("scp");
        Loader.l(615020460);
    }

    /**
     * The parameter order differs from the field order: eventTimeUTC comes second and index
     * precedes lifeCount. The B-prefixed native call receives that same order, and the E-prefixed
     * call applies its Object array result to this instance.
     */
    public MSLibre3SensorLogEvent(String serialNumber, Date eventTimeUTC, int index, int lifeCount, int errorData, int eventData) {
        $scp$E10f231d5(this, $scp$B10f231d5(serialNumber, eventTimeUTC, index, lifeCount, errorData, eventData));
    }

    public native String getSerialNumber();
    public native int getLifeCount();
    public native int getIndex();
    public native Date getEventTimeUTC();
    public native int getErrorData();
    public native int getEventData();
}
