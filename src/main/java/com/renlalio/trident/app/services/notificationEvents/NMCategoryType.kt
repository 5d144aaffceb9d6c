/*
 * Lists the notification alarm categories, each paired with a type string. The events here parcel
 * the constant's name rather than its type string, so renaming a constant changes what valueOf
 * accepts, but editing a type string does not.
 */
package com.renlalio.trident.app.services.notificationEvents

/// Notification Alarm Types
enum class NMCategoryType(val type: String) {
    HighGlucose("highglucose"),
    LowGlucose("lowglucose"),
    FixedLow("fixedlow"),
    SignalLoss("signalloss"),
    SensorExpiry("sensorwxpiry"),
    SensorEnded("sensorended"),
    SensorError("sensorerror"),
    AlarmsUnavailable("alarmsunavialable"),
    UserReminder("userreminder"),
    UserTimer("UserTimer"),
    SensorReady("SensorReady"),
    ReplaceSensor("ReplaceSensor"),
    CheckSensor("CheckSensor"),
    SensorEndingSoon("SensorEndingSoon"),
    InsertionFailure("InsertionFailure")
}
