/*
 * An AMEvent subtype holding a count of remaining minutes. The constructor sends it through a pair
 * of native calls, the second of which receives the instance; reading the count and toString are
 * native.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import scp.Loader;

public class AMSensorWarmingUpEvent extends AMEvent {
    static {
        System.loadLibrary("scp");
        Loader.l(921372138);
    }

    private int remainingMinutes;

    public AMSensorWarmingUpEvent(int remainingMinutes) {
        super();
        Object[] args = $scp$B3499aa40(remainingMinutes);
        $scp$E3499aa40(this, args);
    }

    // Field initialization is done by the native library
    private static native Object[] $scp$B3499aa40(int remainingMinutes);

    private static native void $scp$E3499aa40(Object o, Object args);

    public native int getRemainingMinutes();

    @Override
    public native String toString();
}
