package com.renlalio.trident.app.entities

/// <summary>
/// Event types in the Event Log
/// </summary>
enum class EventType(rawValue: Int) {
    /// <summary>
    /// None
    /// </summary>
    NONE(0x00),

    /// <summary>
    /// BLE Connection Event in the log.
    /// </summary>
    BleConnect(0x01),

    /// <summary>
    /// BLE Disconnection Event in the log.
    /// </summary>
    BleDisconnect(0x02),

    /// <summary>
    /// Alarm Configuration state was changed.
    /// </summary>
    AlarmConfigChanged(0x03),

    /// <summary>
    /// Error.
    /// </summary>
    Error(0x04),

    /// <summary>
    /// Sensor warmup.
    /// </summary>
    PATCH_WARMUP(0x05),

    /// <summary>
    /// Sensor paired.
    /// </summary>
    PATCH_PAIRED(0x06),

    /// <summary>
    /// Sensor Wearing Time ended.
    /// </summary>
    PATCH_ENDED(0x07),

    /// <summary>
    /// First use event.
    /// </summary>
    FIRST_INIT(0x08),

    /// <summary>
    /// Logged in.
    /// </summary>
    LOGGED_IN(0x09),

    NO_PATCH(0x0A),

    BleDataCountLow(0x0B),

    BleDisconnectsHigh(0x0C),

    AppException(0x0D),

    /// <summary>
    /// Alarm State was changed.
    /// </summary>
    AlarmStateChanged(0x0E);

    /// <summary>
    /// Raw value of the event type.
    /// </summary>
    var rawValue: Int = 0
        /**
         * The private setter means callers cannot renumber a constant.
         */
        private set

     /**
      * rawValue in the constructor is only a parameter, not a property, so it is copied here into
      * the public read-only field.
      */
     init {
         this.rawValue = rawValue
     }

    companion object {
       /// <summary>
       /// Initialize an EventType using its raw value.  Returns null if no event type matches.
       /// </summary>
        fun fromRawValue(raw: Int): EventType? {
            // This is a linear scan where the first match wins. A raw value with no constant, such
            // as 0x0F, returns null.
            val values = values()
            for (index in 0 until values.size) {
                if (values[index].rawValue == raw) {
                    return values[index]
                }
            }
            return null
        }
    }
}
