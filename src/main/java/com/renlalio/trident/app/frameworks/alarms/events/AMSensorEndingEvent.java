/*
 * An AMEvent subtype that also implements Serializable and holds a count of remaining minutes. The
 * constructor hands that count to a native call, then passes the returned array, with the
 * instance, to a second native call; the getter and toString are native.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import java.io.Serializable;

import scp.Loader;

public class AMSensorEndingEvent extends AMEvent implements Serializable {
    static {
        System.loadLibrary("scp");
        Loader.l(-1860503354);
    }

    private int remainingMinutes;

    public AMSensorEndingEvent(int remainingMinutes) {
        super();
        Object[] args = $scp$Bbe261127(remainingMinutes);
        $scp$Ebe261127(this, args);
    }

    // Field initialization is done by the native library
    private static native Object[] $scp$Bbe261127(int remainingMinutes);

    private static native void $scp$Ebe261127(Object o, Object args);

    public native int getRemainingMinutes();

    @Override
    public native String toString();
}
