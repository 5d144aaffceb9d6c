package fileutils

import java.io.File

/**
 * Removes cached documents that are no longer needed.
 */
object FileCleaner {
    fun removeDirectory(directory: File): Boolean = directory.deleteRecursively()

    fun removeFile(file: File?): Boolean = file?.delete() ?: false
}
