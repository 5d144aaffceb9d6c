package com.renlalio.trident.app.frameworks.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import scp.Loader;

/**
 * Broadcast receiver for pending alarms.
 */
public class PendingAlarmReceiver extends BroadcastReceiver {

    // Intent extra fields
    private static  String INTENT_FIELD_WARN_INTERVAL;
    /**
     * Final and null.
     */
    private static final String TAG = null;

    // Static fields are initialized by the native library.
    static {
        // Load the library before $scp$COI, which fills INTENT_FIELD_WARN_INTERVAL.
        System.loadLibrary("scp");
        Loader.l(-608927396);
        $scp$COI();
    }

    private static native void $scp$COI();

    public static native void CancelAlarms(final Context context);

    public static native void postNextEndingAlarm(final Context context);

    /**
     * Android calls onReceive on the main thread, so long work here delays that thread.
     */
    @Override
    public native void onReceive(final Context context, final Intent intent);
}
