/*
 * Maps integer codes to in, below or above range; unknown codes give null.
 */
package com.renlalio.trident.app.banner

enum class ResultRange(val rawValue: Int) {
    InRange(0),
    BelowRange(1),
    AboveRange(2);

    companion object {
        fun fromRawValue(value: Int): ResultRange? {
            return values().firstOrNull { it.rawValue == value }
        }
    }
}
