/*
 * Logbook entry kinds, each with a fixed integer code from getRawValue.
 */
package com.renlalio.trident.app.logbook.model

enum class LogEntryType(private val rawValue: Int) {
    FOOD(0),
    FAST_INSULIN(1),
    SLOW_INSULIN(2),
    EXERCISE(3),
    COMMENT(4),
    MAXCOUNT(5);

    fun getRawValue() = rawValue
}
