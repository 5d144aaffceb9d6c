/*
 * Adapts one PreferenceService key to StorageEntry. A read passes a null default, so a missing key
 * gives null. Putting null removes the key instead of storing it.
 */
package com.renlalio.trident.app.frameworks.storage

import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService

internal class PreferenceEntry<T>(private val key: String, private val clazz: Class<T>,private val preferenceService: PreferenceService): StorageEntry<T> {

    override fun delete() {
        preferenceService.remove(key)
    }

    override fun get(): T? {
        return preferenceService.read(key, clazz, null)
    }

    override fun put(value: T) {
        if(value != null){
            preferenceService.put(key, value)
        }else{
            preferenceService.remove(key)
        }
    }
}
