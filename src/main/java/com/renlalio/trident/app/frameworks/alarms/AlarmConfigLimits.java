/*
 * Holds alarm limits as package-private fields with no methods or initializers, so each starts at
 * 0 or false until code in this package or native code sets it.
 */
package com.renlalio.trident.app.frameworks.alarms;

public class AlarmConfigLimits {

    short cHighMgDl;
    short fHigh10x;


    boolean signalLossAlarmEnabled;
    short signalLossThreshold;

    boolean highAlarmEnabled;
    int highAlarmRepeatTime;
    int highGlucoseThresholdDefaultMgDl;

    /** true if Fixed low alarm enabled. */
    boolean fixedLowAlarmEnabled;
    short fixedLowGlucoseThresholdMgDl;
    int fixedLowAlarmRepeatTime;
    short fixedLowThresholdToleranceMgDl;

    boolean lowAlarmEnabled;
    int lowAlarmRepeatTime;
    int lowGlucoseThresholdDefaultMgDl;
    int lowThresholdToleranceMgdl;

    int sensorEndedNormalRepeatCount;

    static {
        System.loadLibrary("scp");
    }
}
