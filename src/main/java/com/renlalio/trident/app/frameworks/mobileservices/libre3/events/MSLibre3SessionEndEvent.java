/*
 * Holds the serial number of a sensor whose session ended. The constructor forwards it to a native
 * builder, a second native call applies the resulting Object array to this instance, and the
 * getter is native as well.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3SessionEndEvent extends MSLibre3Event{
    private String serialNumber;

    private native static Object[] $scp$B3002f1f3(String serialNumber);

    private native static void $scp$E3002f1f3(Object returnValue, Object state);

    static {
        System.loadLibrary("scp");
        Loader.l(1545939524);
    }

    public MSLibre3SessionEndEvent(String serialNumber) {
        $scp$E3002f1f3(this, $scp$B3002f1f3(serialNumber));
    }

    public native String getSerialNumber();
}
