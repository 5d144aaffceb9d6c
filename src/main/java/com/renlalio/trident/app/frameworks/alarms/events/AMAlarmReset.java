/*
 * An AMEvent subtype holding a public list of integers; its constructor gets an argument array
 * from one native call and passes it, with the new instance, to a second native call.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import java.util.List;

import scp.Loader;

public class AMAlarmReset extends AMEvent {
    public AMAlarmReset() {
        Object[] args = $scp$B081a56fb();
        $scp$E081a56fb(this, args);
    }

    public List<Integer> clearedAlarms;

    // Field initialization is done by the native library
    private static native Object[] $scp$B081a56fb();

    private static native void $scp$E081a56fb(Object o, Object args);

    static {
        // The native library is loaded when the class initialises, so it is ready before the
        // constructor calls its native helpers.
        System.loadLibrary("scp");
        Loader.l(1445496667);
    }
}
