/*
 * An AMEvent subtype with a serial number, an integer ended reason and a Boolean ended-early flag.
 * Each of its three constructors takes exactly one of these values and sends it through its own
 * pair of native calls: the first returns an argument array, and the second receives that array
 * with the new instance.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import scp.Loader;

public class AMSensorEndedEvent extends AMEvent {
    static {
        System.loadLibrary("scp");
        Loader.l(639378224);
    }

    private String serialNumber;
    /**
     * This field is public and also has a native setter, so callers can change it after
     * construction whichever constructor was used.
     */
    public int endedReason;
    private Boolean endedEarly;

    public AMSensorEndedEvent(String serialNumber) {
        super();
        Object[] args = $scp$B712349bf(serialNumber);
        $scp$E712349bf(this, args);
    }

    /**
     * Use the boxed Boolean here: a plain int argument picks the int constructor, and a String
     * picks the serial number one.
     */
    public AMSensorEndedEvent(Boolean endedEarly) {
        super();
        Object[] args = $scp$B20bd4708(endedEarly);
        $scp$E20bd4708(this, args);
    }

    public AMSensorEndedEvent(int endedReason) {
        super();
        Object[] args = $scp$B1ee75efe(endedReason);
        $scp$E1ee75efe(this, args);
    }

    // Field initialization is done by the native library
    private static native Object[] $scp$B712349bf(String serialNumber);

    private static native Object[] $scp$B20bd4708(Boolean endedEarly);

    private static native Object[] $scp$B1ee75efe(int endedReason);

    private static native void $scp$E712349bf(Object o, Object args);

    private static native void $scp$E20bd4708(Object o, Object args);

    private static native void $scp$E1ee75efe(Object o, Object args);

    public native Boolean getEndedEarly();

    public native String getSerialNumber();

    /**
     * This is the only setter; the serial number and the ended-early flag can only be read.
     */
    public native void setEndedReason(int endedReason);

    @Override
    public native String toString();
}
