/*
 * Names user properties as enum constants grouped by subject, each carrying its snake case text in
 * key. Most groups hold a single entry.
 */
package com.renlalio.trident.app.services.analytics.keys

/**
 * Unlike AnalyticsKeys, the container here is an object rather than an enum.
 */
object Properties {
    enum class AccountType(val key: String) {
        TRUE_ACCOUNT("true_account")
    }

    enum class SensorType(val key: String) {
        ACTIVE_SENSOR_TYPE("active_sensor_type")
    }

    enum class SensorProperty(val key: String) {
        SENSOR_STATUS("sensor_status"),
        SENSOR_SERIAL_NUMBER("sensor_serial_number")
    }

    enum class AppLanguage(val key: String) {
        APP_LANGUAGE("app_language")
    }

    enum class Alarms(val key: String) {
        LOW_GLUCOSE_ALARM_OVERRIDE("low_glucose_alarm_override"),
        HIGH_GLUCOSE_ALARM_OVERRIDE("high_glucose_alarm_override"),
        SIGNAL_LOSS_ALARM_OVERRIDE("signal_loss_alarm_override")
    }
}
