/*
 * An AMEvent subtype holding a notify time and an integer type. The constructor sends both values
 * to one native call and passes the array it returns, with the instance, to a second native call;
 * the getters and toString are also native.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import java.util.Date;

import scp.Loader;

public class AMNoMeasurementEvent extends AMEvent {
    static {
        System.loadLibrary("scp");
        Loader.l(44899848);
    }

    private Date notifyTime;
    private int type;

    public AMNoMeasurementEvent(Date notifyTime, int type) {
        super();
        // Both native steps run after the AMEvent constructor has finished.
        Object[] args = $scp$Bc8824c24(notifyTime, type);
        $scp$Ec8824c24(this, args);
    }

    // Field initialization is done by the native library
    private static native Object[] $scp$Bc8824c24(Date notifyTime, int type);

    private static native void $scp$Ec8824c24(Object o, Object args);

    public native Date getNotifyTime();

    public native int getType();

    @Override
    public native String toString();
}
