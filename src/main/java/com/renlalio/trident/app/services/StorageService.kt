/*
 * Supplies a preference store that serializes through the given Gson and a directory for
 * file-backed entries. Both are created lazily on first access and cached afterwards.
 */
package com.renlalio.trident.app.services

import android.app.Application
import com.renlalio.trident.app.frameworks.storage.StorageEntry
import com.renlalio.trident.app.frameworks.storage.preference.GsonConverter
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.google.gson.Gson
import java.io.File

class StorageService(val application: Application, val gson: Gson) {
    /**
     * Uses the Gson passed to the constructor, so preference values follow that instance's
     * serialization settings.
     */
    val preferences by lazy { PreferenceService(application, GsonConverter(gson)) }
    private val FILE_STORAGE_ENTRIES_DIR_NAME = "StorageEntries"

    internal inline fun <reified T> newPreferenceEntry(key: String): StorageEntry<T> {
        throw NullPointerException()
    }

    internal inline fun <reified T> newFileEntry(key: String): StorageEntry<T> {
        throw NullPointerException()
    }

    val entriesDir by lazy {
        val filesDirectory = application.filesDir
        if (!filesDirectory.exists()) {
            filesDirectory.mkdir()
        }

        // mkdir creates only one level, which is why filesDir is checked and created first.
        val directory = File(filesDirectory, FILE_STORAGE_ENTRIES_DIR_NAME)
        if (!directory.exists()) {
            directory.mkdir()
        }
        directory
    }
}
