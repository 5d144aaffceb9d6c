/*
 * Public static values for units, alarm IDs, sensor and patch states, alarm flags, notify states
 * and tolerances. Only the high-glucose F tolerance gets a value in Java. The rest stay 0 or false
 * until the static block runs native setup, which happens when the class is first initialized.
 */
package com.renlalio.trident.app.frameworks.alarms;

import scp.Loader;

public class AlarmConstants {

    /** Glucose UOM values. */
    public static int MGDL;
    public static int MMOL;

    /** Default alarm repeat times. */
    public static int DEFAULT_GLUCOSE_ALARM_REPEAT_TIME;
    public static int DEFAULT_CRITICAL_ALARM_REPEAT_TIME;

    /** Default high and low alarm thresholds and enable states. */
    public static int DEFAULT_HIGH_ALARM_THRESHOLD;
    public static boolean DEFAULT_ALARM_HIGH_GLUCOSE_ENABLED;

    public static int DEFAULT_LOW_ALARM_THRESHOLD;
    public static boolean DEFAULT_ALARM_LOW_GLUCOSE_ENABLED;

    /** Default fixed low alarm threshold. */
    public static int DEFAULT_FIXED_LOW_ALARM_THRESHOLD;

    /** Default signal loss threshold and enable state. */
    public static int DEFAULT_SIGNAL_LOSS_THRESHOLD;
    public static boolean DEFAULT_ALARM_SIGNAL_LOSS_ENABLED;

    /** Alarm ID's. */
    public static int ALARM_ID_ALL;
    public static int ALARM_ID_SENSOR_ENDED;
    public static int ALARM_ID_HIGH_GLUCOSE;
    public static int ALARM_ID_FIXED_LOW_GLUCOSE;
    public static int ALARM_ID_LOW_GLUCOSE;
    public static int ALARM_ID_CONNECTION_LOST;
    public static int ALARM_ID_NO_BLE;
    public static int ALARM_ID_NO_MEASUREMENT;
    public static int ALARM_ID_MAX;

    /** Sensor states. */
    public static int SENSOR_INACTIVE;
    public static int SENSOR_ACTIVE;
    public static int SENSOR_WARMING_UP;
    public static int SENSOR_FAULT;
    public static int SENSOR_ACTIVE_NOTIFY_EXPIRY_SOON;
    public static int SENSOR_END;
    public static int SENSOR_MAX_STATES;

    /** Alarm flags. */
    public static int FLAG_SENSOR_ENDED;
    public static int FLAG_HIGH;
    public static int FLAG_LOW;
    public static int FLAG_SIGNAL_LOSS;
    public static int FLAG_FIXED_LOW;

    /** Alarm states. */
    public static int ALARM_STATE_INACTIVE;
    public static int ALARM_STATE_EVALUATION;
    public static int ALARM_STATE_SNOOZED;
    public static int ALARM_STATE_PRESENTED;
    public static int ALARM_STATE_AUTO_DISMISSED;
    public static int ALARM_STATE_DISMISSED;
    public static int ALARM_STATE_PENDING_REMOVAL;

    /** Alarm Notify States. */
    public static int ALARM_NOTIFY_REMOVE;
    public static int ALARM_NOTIFY_AUTO_DISMISS;
    public static int ALARM_NOTIFY_PRESENT;
    public static int ALARM_NOTIFY_UPDATE;

    /** Alarm triggered state. */
    public static int ALARM_TRIGGERED_FALSE;
    public static int ALARM_TRIGGERED_TRUE;

    /** Alarm Schedule States. */
    public static int ALARM_SCHEDULE_AUTO_DISMISS;


    /** ISF data availability states. */
    public static int ABT_LIB_ISF_DATA_AVAILABLE;
    public static int ABT_LIB_ISF_DATA_NOT_AVAILABLE;
    public static int ABT_LIB_ISF_DATA_NUM_STATES;

    /** Patch State. */
    public static int ABT_LIB_PATCH_ACTIVATED;
    public static int ABT_LIB_PATCH_UNPAIRED;
    public static int ABT_LIB_PATCH_ENDED;
    public static int ABT_LIB_PATCH_ENDED_EARLY;
    public static int ABT_LIB_PATCH_NUM_STATES;

    /** Glucose alarm tolerances. */
    public static double ALARM_HIGH_GLUCOSE_F_TOLERANCE = 0.1;
    public static int ALARM_HIGH_GLUCOSE_C_TOLERANCE;
    public static int ALARM_LOW_GLUCOSE_TOLERANCE;
    public static int ALARM_FIXED_LOW_GLUCOSE_TOLERANCE;


    // Remaining values are assigned by the native library.
    static {
        // Loading comes first so that the native $scp$COI can be linked when it is called.
        System.loadLibrary("scp");
        Loader.l(-235856764);
        $scp$COI();
    }

    private static native void $scp$COI();

}
