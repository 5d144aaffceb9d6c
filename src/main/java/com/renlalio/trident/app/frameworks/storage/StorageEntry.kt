/*
 * Declares the read, write and delete operations that each storage entry backend implements.
 */
package com.renlalio.trident.app.frameworks.storage

internal interface StorageEntry<T> {
    fun get(): T?
    fun put(value: T)
    fun delete()
}
