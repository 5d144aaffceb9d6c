/*
 * An AMEvent subtype holding one integer, the remaining wear duration. The constructor routes it
 * through two native calls, the second of which receives the instance; its getter and toString are
 * native methods.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import scp.Loader;

public class AMSensorWearDurationUpdateEvent extends AMEvent {
    static {
        System.loadLibrary("scp");
        Loader.l(-1502741048);
    }

    private int remainingWearDuration;

    public AMSensorWearDurationUpdateEvent(int remainingWearDuration) {
        super();
        Object[] args = $scp$Be8c39c92(remainingWearDuration);
        $scp$Ee8c39c92(this, args);
    }

    // Field initialization is done by the native library
    private static native Object[] $scp$Be8c39c92(int remainingWearDuration);

    private static native void $scp$Ee8c39c92(Object o, Object args);

    public native int getRemainingWearDuration();

    @Override
    public native String toString();
}
