/*
 * Package-private holder of glucose alarm enable flags and limits in mg/dL, with no methods, so
 * each value is false or 0 until set.
 */
package com.renlalio.trident.app.frameworks.alarms;

public class GlucoseAlarmSettings {

    // Alarm settings//
    boolean glucoseAlarmLimitInitialized;
    boolean highGlucoseAlarmEnabled;
    int highGlucoseAlarmLimitMgDl;
    boolean lowGlucoseAlarmEnabled;
    int lowGlucoseAlarmLimitMgDl;
    boolean signalLossAlarmEnabled;

    static {
        System.loadLibrary("scp");
    }
}
