package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.AppConfigEntity

/**
 * Read-only lookup for [com.renlalio.trident.app.entities.AppConfigEntity] by name.
 * Implemented by [AppConfigRepository].
 */
interface AppConfigLookup {
    /**
     * Returns null when no config has the given name.
     */
    fun findByName(name: String?): AppConfigEntity?
}
