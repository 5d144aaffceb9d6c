package com.renlalio.trident.app.alarms.detection

/**
 * Raw values run 0 to 4 in a row, unlike the power-of-two values of AlarmType.
 */
enum class MapIndex(val rawValue: Int) {
    MAP_INDEX_LOW_ALARM(0),
    MAP_INDEX_FIXED_LOW_ALARM(1),
    MAP_INDEX_HIGH_ALARM(2),
    MAP_INDEX_SIGNAL_LOSS_ALARM(3),
    MAP_INDEX_EPISODE_START_FLAG(4);
}
