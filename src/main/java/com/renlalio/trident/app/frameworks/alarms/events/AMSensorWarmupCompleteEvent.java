/*
 * An AMEvent subtype with no fields of its own and a native toString.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import scp.Loader;

public class AMSensorWarmupCompleteEvent extends AMEvent {
    static {
        System.loadLibrary("scp");
        Loader.l(-1716478723);
    }

    @Override
    public native String toString();
}
