/*
 * Stores one value of type T as JSON, using Gson, in a file named by the key inside the parent
 * directory. Boolean, Int, Long, Float, Double and String values go through JsonPrimitiveWrapper,
 * so they are written as an object with a value field, and get unwraps them using the wrapper
 * class picked from clazz. The file is created on first use.
 */
package com.renlalio.trident.app.frameworks.storage

import com.renlalio.trident.app.frameworks.storage.file.JsonPrimitiveWrapper
import com.google.gson.Gson
import java.io.File

internal class FileEntry<T>(private val key: String, private val clazz: Class<T>, private val parentDirectory: File, private val gson: Gson):
    StorageEntry<T> {

    private val entryFile: File by lazy {
        File(parentDirectory, key).apply {
            if (exists().not()) {
                createNewFile()
            }
        }
    }

    override fun delete() {
        entryFile.delete()
    }

    override fun get(): T {
        val wrapperClass = JsonPrimitiveWrapper.extractClass(clazz)
        // The file is checked again here because delete removes it while the lazily created File
        // object stays cached.
        if (entryFile.exists().not()) {
            entryFile.createNewFile()
        }
        return if (wrapperClass != null) {
                // The safe call yields null instead of throwing when Gson returns null.
                gson.fromJson(entryFile.readText(), wrapperClass)?.value
            }else{
                gson.fromJson(entryFile.readText(), clazz)
            } as T
    }

    override fun put(value: T) {
        val wrapperValue = JsonPrimitiveWrapper.fromValue(value)
        if(wrapperValue != null){
            entryFile.writeText(gson.toJson(wrapperValue))
        }else{
            entryFile.writeText(gson.toJson(value))
        }
    }
}
