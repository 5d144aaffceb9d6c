package com.renlalio.trident.app.util

import android.content.SharedPreferences

object AlarmPrefsChecker {

    /**
     * Returns true if any of the four sensor-error flags is set in [sharedPref].
     *
     * Keys checked:
     *  - ALARM_INSERT_FAIL_DETECTION
     *  - ALARM_REPLACE_SENSOR_DETECTION
     *  - SENSOR_ERROR_TERMINATION
     *  - ALARM_SENSOR_ENDED_DETECTION
     */
    fun hasSensorErrorFlags(sharedPref: SharedPreferences): Boolean {
        // A key that is missing counts as false. The check stops at the first flag that is true.
        return sharedPref.getBoolean("ALARM_INSERT_FAIL_DETECTION", false) ||
               sharedPref.getBoolean("ALARM_REPLACE_SENSOR_DETECTION", false) ||
               sharedPref.getBoolean("SENSOR_ERROR_TERMINATION", false) ||
               sharedPref.getBoolean("ALARM_SENSOR_ENDED_DETECTION", false)
    }
}
