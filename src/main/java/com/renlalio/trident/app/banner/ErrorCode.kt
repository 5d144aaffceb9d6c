/*
 * Names the banner's non-sensor error cases, each paired with a fixed string.
 */
package com.renlalio.trident.app.banner

enum class ErrorCode(private val rawValue: String) {
    None ("NOT_AN_ERROR"),
    SignalLoss ("SIGNAL_LOSS"),
    BleOff ("BLUETOOTH_OFF"),
    ZeroReading ("INVALID_READING"),
    GMinMaxOutOfRange ("GMIN_GMAX_OUT_OF_RANGE");

    companion object
}
