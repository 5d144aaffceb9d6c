/*
 * Java face of a native alarm engine: apart from the constructor, every method is declared native,
 * and the Java code only loads the scp library, starts native setup of static fields and builds
 * instances through a pair of native calls. Public methods take primitive readings, thresholds and
 * times. The private N-prefixed methods take loosely typed Object parameters. Results come back as
 * NotifiedAlert arrays, booleans, int codes or byte arrays of engine state.
 */
package com.renlalio.trident.app.frameworks.alarms;

import scp.Loader;

public class AlarmCRLInterface {

    /**
     * No Java code writes this flag, so it stays false unless native code sets it.
     */
    private boolean mEngineInitialized;

    /** Display unit of measure. */
    private int mDisplayUOM;


    // Static fields are initialized by the native library.
    static {
        // The library must be loaded before any native method of this class runs, including
        // $scp$COI below; if the library is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("scp");
        Loader.l(-203408876);
        $scp$COI();
    }

    private static native Object[] $scp$Bcec9cb68();

    private static native void $scp$COI();

    private static native void $scp$Ecec9cb68(Object p0, Object p1);



/** Classes and structures ************************************************************************************/

private class AlgorithmOutput {
    /**
     * No Java code in this class reads or writes these fields; rateOfChange and ccRSSI are short,
     * while the other readings are int or long.
     */
    public long packetTime;
    public int glucoseReading;
    public short rateOfChange;
    public int dataQuality;
    public int lifeCount;
    public short ccRSSI;
    public int status;
    public int actionable;

    public int historicalReading;
    public int historicalLifeCount;

    static {
        System.loadLibrary("scp");
    }
}

private static AlarmConfigLimits mAlarmConfigLimits;
private static GlucoseAlarmSettings mGlucoseAlarmSettings;



/** Constants ********************************************************************************************************************/
private static NotifyCount mNotifyCount;
private static int MAX_NOTIFIED_ALERTS;
private static NotifiedAlert[] mNotifiedAlerts;
private static String TAG;
/**
 * These are non-final fields, so they are not compile-time constants and cannot be used as switch
 * case labels.
 */
private static int AE_RETURN_SUCESS;
private static int AE_RETURN_FAILURE;
private static int AE_RETRO_PROCESS_STOP;


/**Native methods ******************************************************************************************************************/
/**Algorithm calls******/
private native void NAlarmInitEngine(long patchActivationTime,Object alarmConfigLimits,Object glucoseAlarmSettings,int displayUOM,int patchState,int lifeCount);
/**
 * The public entry points take primitives. The private N-prefixed calls take Object parameters, so
 * the compiler does not check them against AlarmConfigLimits, GlucoseAlarmSettings or
 * NotifiedAlert.
 */
public native boolean engineInit(long patchActivationTime, int displayUOM, int timeZoneOffsetSeconds);
private native boolean NAlarmISFDataProcessor(int actionable,long packetTime,Object algorithmOutput,int lifeCount,Object notifiedAlerts,Object[] notifyCount);
/**
 * currentLifeCountMinutes is a short, so a caller holding an int count must narrow it, and 40000
 * becomes -25536 after the cast.
 */
public native NotifiedAlert[] ProcessISFDataForAlarms(long tickerTime,int dataQuality,int rateOfChange,int alertStateFlags,int actionable, short currentLifeCountMinutes, int currentRSSI, int uom);
private native boolean NAlarmUserAlarmSettingsChange(long packetTime,Object alarmConfigLimits,int currentLifeCount,Object notifiedAlerts,Object[] notifyCount);
public native NotifiedAlert[]   changeAlarmThreshold (long packetTime, int glucoseThreshold , boolean alarmStatus ,int alarmType);
private native boolean  NAlarmPatchState (int patchState,long packetTime);
private native int NAlarmEpisodeStatus (int patchState);
public native int getEpisodeStatus (int alarmID);
private native int NAlarmTimeSkew(int adjustmentTime);
private native int NAlarmTriggerStatus(int alarmID);
public native int getAlarmTriggerStatus(int alarmID);

private native byte[] NGetAlarmStates();

private native void NAlarmUserDismiss(long dismissTime, int alarmFlag);

private native int NCancelDismiss (long cancelTime,int alarmFlag);
private native byte[] NGetAlarmEngineState();
private native int NRestoreAlarmEngineState (long restoreTime,byte[] previousEngineState);

private native int NStartRetroProcess(long previousLifeCount);

private native int NEndRetroProcess();

private native int NProcessRetroReading(long lifeCount, int historicReading,int qualityFlags, int restoredState);



public native NotifiedAlert[] CheckForAlarmsOnly(long currentLifeCount);
public native boolean setPatchActivated(long deviceActivationTime);
public native boolean setPatchDeactivated(long deviceDeactivedTime);
/**
 * activePatchEnded is a boxed Boolean, so unlike the primitive flags elsewhere it can be passed as
 * null.
 */
public native boolean setPatchEnded(long patchEndTime, Boolean activePatchEnded);
public native byte[] getAlarmStateMap();
public native boolean initAlarmThreshold(int alarmThreshold, boolean alarmEnabled,int alarmType);
public native void setHighGlucoseAlarmDefaults(boolean highAlarmEnable, int highAlarmThreshold , int highAlarmRepeatTime, float highAlarmThresholdTolerance, short highAlarmThresholdUOM);
public native void setLowGlucoseAlarmDefaults(boolean lowAlarmEnable, int lowAlarmThreshold, int lowAlarmRepeatTime, int lowAlarmThresholdTolerance);
/**
 * Threshold and tolerance are shorts here but ints in setLowGlucoseAlarmDefaults, so an int above
 * 32767 wraps when cast.
 */
public native void setFixedLowAlarmConfig(boolean lowAlarmEnable, short lowAlarmThreshold, int lowAlarmRepeatTime, short lowAlarmThresholdTolerance);
public native void setSignalLossAlarmDefaults(boolean signalLossAlarmEnable, int signalLossAlarmRepeatTime);
public native void setSensorEndedAlarmDefaults(int sensorEndedAlarmRepeatTime);
public native int timeSkew(int timeSkewDuration);
public native void dismissAlarm (long alarmId, int alarmType );
public native void  cancelDismiss(int alarmID);
/**
 * getEngineState yields a byte array and restoreEngineState takes one; Java treats the content as
 * opaque and never parses it.
 */
public native byte[] getEngineState();
public native boolean restoreEngineState(byte[] previousEngineState);


// ALARM HISTORICAL //
public native void StartHistoricalDataProcess(long historyStartTime);
public native boolean ProcessHistoricalReading(long lifeCount, int historicalReading,int qualityFlags);
public native void StopHistoricalDataProcess();

/**Log ********/
public native static void LogCRLMessage(String theMessage);

/*********************************************************************************************************************************/


    public AlarmCRLInterface() {
        // Instance state is set up by the native library.
        Object[] os = $scp$Bcec9cb68();
        // The array goes to $scp$Ecec9cb68 without being read, so every instance field change
        // happens on the native side.
        $scp$Ecec9cb68(this, os);
    }

}
