/*
 * Gives each timestamp kind, local or UTC, a field name string.
 */
package com.renlalio.trident.app.alarms

enum class TimestampType(val fieldName: String) {
    LOCAL("timestampLocal"),
    UTC("timestampUTC");
}
