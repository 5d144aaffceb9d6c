/*
 * Builds a sensor error event from a serial number and three int codes. Construction and every
 * getter are handed to native methods in the library that the static initializer loads.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3SensorErrorEvent extends MSLibre3Event {
    private String serialNumber;
    private int errorCode;
    private int errorData;
    private int eventData;

    private native static Object[] $scp$Bdabad319(String serialNumber, int errorCode, int errorData, int eventData);

    private native static void $scp$Edabad319(Object returnValue, Object state);

    static {
        System.loadLibrary("scp");
        Loader.l(841336685);
    }

    /**
     * The four arguments go unchanged, in this order, to the B-prefixed native call. Its Object
     * array result is the state argument of the E-prefixed call.
     */
    public MSLibre3SensorErrorEvent(String serialNumber, int errorCode, int errorData, int eventData) {
        // Field state is built and applied by the native library
        $scp$Edabad319(this, $scp$Bdabad319(serialNumber, errorCode, errorData, eventData));
    }

    /**
     * Each getter is native, so no Java code in this class reads the private fields above.
     */
    public native String getSerialNumber();
    public native int getErrorCode();
    public native int getErrorData();
    public native int getEventData();
}
