/*
 * Tags stored configuration values with a scope. The glucose settings are written with RUNTIME.
 */
package com.renlalio.trident.app.alarms

enum class ConfigScope(val rawValue: Int) {
    BUILD(1),
    RUNTIME(2)
}
