/*
 * Tracks one sensor patch. Construction passes warmup and total minutes, activation and next
 * dates, and a serial to native code. Native methods then tick the life count, add and remove
 * warning intervals, report the next ending warning and disable the patch. The warmup and wear
 * durations are static, so every instance shares one value for each.
 */
package com.renlalio.trident.app.frameworks.alarms;

import android.content.SharedPreferences;
import android.util.Pair;

import com.renlalio.trident.app.frameworks.eventbus.EventBus;

import java.util.Date;
import java.util.TreeSet;

import scp.Loader;

public class PatchMonitor {

    private static int mWarmupDurationMinutes;// Warmup duration minutes
    private static int mWearDurationMinutes; // Wear duration minutes
    private Date mActivationTime; //Date of activation

    private boolean inWarmup;
    private boolean isFirstAfterActivation;
    private int warmupCompletionEventCount;
    private int maxWarmupCompletionEventCount;

    private int activationMinutes;
    private int currentLifeCount;
    private boolean patchActive;
    private String sensorSerial;
    private EventBus mEventBus ;
    private SharedPreferences sharedPreferences;

    /** Warning intervals. */
    private TreeSet<Integer> mWarningIntervals;

    static {
        System.loadLibrary("scp");
        Loader.l(-1537879528);
    }

    private static native Object[] $scp$Be7621d23(int p0, int p1, Date p2, Date p3, String p4);

    private static native void $scp$Ee7621d23(Object p0, Object p1);

    /**
     * Java passes the two dates and the serial on without null checks.
     */
    public PatchMonitor(final int warmupMinutes, final int totalMinutes, final Date mActivationDate, final Date nextDate, final String Serial){
        // Fields are set by the native library.
        Object[] os = $scp$Be7621d23(warmupMinutes, totalMinutes, mActivationDate, nextDate, Serial);
        $scp$Ee7621d23(this, os);
    }

    public native void disablePatch();

    // Life count tick.
    public native boolean lifeCountTick(Date systemTime);

    public native void addWarningInterval(int minutes, Date logTime);

    public native void removeWarningInterval(int minutes);

    /**
     * Returns an Android Pair of boxed Integers, so either element can be null and must be checked
     * before unboxing.
     */
    public native Pair<Integer, Integer> getNextEndingWarningSchedule();
}
