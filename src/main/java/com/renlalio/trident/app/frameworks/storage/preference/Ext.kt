/*
 * Adds a reified get and an indexing-style set that forward to PreferenceService read and put.
 */
package com.renlalio.trident.app.frameworks.storage.preference

 inline fun <reified T> PreferenceService.get(key: String, defaultValue: T? = null): T? {
    return read(key, T::class.java, defaultValue)
}

operator fun <T> PreferenceService.set(key: String, value: T) {
    put(key, value)
}
