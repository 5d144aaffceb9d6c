/*
 * Maps each upload field or record type to the exact string held in rawValue, and that string, not
 * the constant name, is what gets written or matched. The entries fall into camelCase field keys,
 * capitalized alarm state keys, dotted bluetooth keys, fully qualified GENERIC_* type identifiers,
 * and a few literal values such as clock formats and the OS name.
 */
package com.renlalio.trident.app.upload.model

/**
 * rawValue is the enum's only data and there is no reverse lookup here, so matching an incoming
 * string means scanning the entries and comparing rawValue exactly, case included.
 */
enum class UploadDataConstants(val rawValue: String) {
    SERVING_SIZE_IN_GRAMS("servingSizeInGrams"), INTENSITY("intensity"), TEXT("text"), DURATION_IN_MINUTES(
        "durationInMinutes"
    ),
    TREND_ARROW("trendArrow"), IS_ACTIONABLE("isActionable"), IS_FIRST_AFTER_TIME_CHANGE("isFirstAfterTimeChange"), IS_VIEWED(
        "isViewed"
    ),
    HIGH_OUT_OF_RANGE("highOutOfRange"), LOW_OUT_OF_RANGE("lowOutOfRange"), CAN_MERGE("canMerge"), ERROR_CODE(
        "errorCode"
    ),
    /**
     * Constant names and raw values do not always line up, as SENSOR_PUK_GEN shows, so go by
     * rawValue when producing or parsing data.
     */
    LINKED_GLUCOSE_RECORD_NUMBER("linkedGlucoseRecordNumber"), SENSOR_PUK_GEN("puckGen"), SENSOR_WEAR_DURATION(
        "wearDuration"
    ),
    SENSOR_WARMUP_TIME("warmupTime"), SENSOR_MODEL("sensorModel"), SENSOR_PRODUCT_TYPE("productType"), SENSOR_GMAX(
        "gmax"
    ),
    SENSOR_GMIN("gmin"), DATETIME_VALID("dateTimeValid"), SENSOR_EXPIRED("sensorExpired"), SENSOR_TERMINATED(
        "sensorTerminated"
    ),
    ALARM_SETTINGS_LOW_GLUCOSE_THRESHOLD("lowGlucoseThresholdInMgDl"), ALARM_SETTINGS_HIGH_GLUCOSE_THRESHOLD(
        "highGlucoseThresholdInMgDl"
    ),
    ALARM_SETTINGS_IS_LOW_GLUCOSE_ENABLED("isLowGlucoseEnabled"), ALARM_SETTINGS_IS_HIGH_GLUCOSE_ENABLED(
        "isHighGlucoseEnabled"
    ),
    ALARM_SETTINGS_IS_SIGNAL_LOSS_ALARM_ENABLED("isSignalLossAlarmEnabled"), ALARM_SETTINGS_IS_ALARM_SOUND_ENABLED(
        "isAlarmSoundEnabled"
    ),
    ALARM_ISF_LOW_GLUCOSE_ALARM("lowGlucoseAlarm"), ALARM_ISF_FIXED_LOW_GLUCOSE_ALARM("fixedLowGlucoseAlarm"), ALARM_ISF_HIGH_GLUCOSE_ALARM(
        "highGlucoseAlarm"
    ),
    /**
     * The ALARM_ISF_STATE_* raw values begin with an uppercase letter, unlike the field keys
     * around them; string comparison is case-sensitive, so keep that casing.
     */
    ALARM_ISF_SIGNAL_LOSS_ALARM("signalLossAlarm"), ALARM_ISF_STATE_IS_PRESENTED("IsPresented"), ALARM_ISF_STATE_IS_CLEARED(
        "IsCleared"
    ),
    ALARM_ISF_STATE_IS_IN_EPISODE("IsInEpisode"), ALARM_ISF_STATE_IS_DISMISSED("IsDismissed"), ALARM_ISF_STATE_IS_USER_DISMISSED(
        "IsUserDismissed"
    ),
    ALARM_ISF_STATE_IS_AUTO_DISMISSED("IsAutoDismissed"), ALARM_ISF_STATE_IS_USER_CLEARED("IsUserCleared"), BLUETOOTH_RSSI(
        "bluetooth.rssi"
    ),
    /**
     * GENERIC_* entries are dotted type identifiers sharing one prefix, and their last segments
     * mix lowercase and camelCase, as sensorstart against sensorEnd shows, so copy them exactly.
     */
    BLUETOOTH_DISCONNECT_TIME("bluetooth.disconnectTime"), LINKED_BLE_DISCONNECT_RECORD_NUMBER("linkedBLEDisconnectRecordNumber"), GENERIC_EXERCISE(
        "com.abbottdiabetescare.informatics.exercise"
    ),
    GENERIC_NOTE("com.abbottdiabetescare.informatics.customnote"), GENERIC_ALARM_LOW("com.abbottdiabetescare.informatics.ondemandalarm.low"), GENERIC_ALARM_HIGH(
        "com.abbottdiabetescare.informatics.ondemandalarm.high"
    ),
    GENERIC_ALARM_PROJECTED_LOW("com.abbottdiabetescare.informatics.ondemandalarm.projectedlow"), GENERIC_ALARM_PROJECTED_HIGH(
        "com.abbottdiabetescare.informatics.ondemandalarm.projectedhigh"
    ),
    GENERIC_SENSOR_START("com.abbottdiabetescare.informatics.sensorstart"), GENERIC_ERROR("com.abbottdiabetescare.informatics.error"), GENERIC_SENSOR_END(
        "com.abbottdiabetescare.informatics.sensorEnd"
    ),
    GENERIC_ALARM_ISF_GLUCOSE("com.abbottdiabetescare.informatics.isfGlucoseAlarm"), GENERIC_ALARM_SETTINGS("com.abbottdiabetescare.informatics.alarmSetting"), GENERIC_BLE_DISCONNECT(
        "com.abbottdiabetescare.informatics.bleDisconnect"
    ),
    /**
     * TEXT12HOUR, TEXT24HOUR and OS_TYPE hold plain values rather than key names.
     */
    GENERIC_BLE_RECONNECT("com.abbottdiabetescare.informatics.bleReconnect"), TEXT12HOUR("12hr"), TEXT24HOUR("24hr"), OS_TYPE(
        "Android"
    );
}
