package com.renlalio.trident.app.frameworks.alarms;

import io.reactivex.functions.Consumer;

import scp.Loader;

/**
 * Implements the raw Consumer type, so accept takes Object and the compiler checks no event type.
 */
public final class AlarmManagerListener implements Consumer {
    public AlarmManager alarmManager;

    static {
        System.loadLibrary("scp");
        Loader.l(2011287694);
    }

    private static native Object[] $scp$B95aaf6b2(AlarmManager p0);

    private static native void $scp$E95aaf6b2(Object p0, Object p1);

    public AlarmManagerListener(AlarmManager alarmManager) {
        // Fields are set by the native library.
        Object[] os = $scp$B95aaf6b2(alarmManager);
        $scp$E95aaf6b2(this, os);
    }

    /**
     * The event arrives as Object; any cast happens in native code.
     */
    @Override
    public final native void accept(Object obj);
}
