/*
 * Gives each error kind a fixed raw code, and fromRawValue maps a code back to its kind, with null
 * when no kind matches.
 */
package com.renlalio.trident.app.alarms

enum class ErrorType(val rawValue: Int) {
    SensorException(0),
    NewYuUploadFailure(1),
    OneStepUploadFailure(2),
    AppException(3),
    SensorScanUdoLogError(4);

    companion object {
        fun fromRawValue(rawValue: Int): ErrorType? {
            return ErrorType.values().firstOrNull { it.rawValue == rawValue }
        }
    }
}
