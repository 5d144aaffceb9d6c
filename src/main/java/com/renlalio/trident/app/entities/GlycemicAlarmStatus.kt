package com.renlalio.trident.app.entities

/// 
/// Alarm status enums for a glucose reading
/// 
enum class GlycemicAlarmStatus(val rawValue: Int) {
    /// <summary>
    /// Alarm status not determined
    /// </summary>
    ALARM_NOT_DETERMINED(0),
    LOW_GLUCOSE(1),
    PROJECTED_LOW_GLUCOSE(2),
    NORMAL_GLUCOSE(3),
    PROJECTED_HIGH_GLUCOSE(4),
    HIGH_GLUCOSE(5);

    companion object {
        /// <summary>
        /// Convert raw value to enum type object, or null if none matches
        /// </summary>
        /// <param name="pRaw">Raw value to match to enum</param>
        fun fromRawValue(pRaw : Int): GlycemicAlarmStatus? {
            // Values outside 0 to 5 return null. The GlucoseSnapshot reading constructor applies
            // !! to this result, so it throws on them.
            values().forEach {
                if (it.rawValue == pRaw)
                    return it
            }
            return null
        }
    }
}
